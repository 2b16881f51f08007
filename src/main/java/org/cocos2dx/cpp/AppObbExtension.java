/*
 * Checks for the main expansion file of the expected size and, only when it is absent, creates a
 * client stub and asks the library to start AppDownloaderService. While the activity is started
 * the stub stays connected, and the service calls back through onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress, which drive the dashboard views bound in
 * onCreate. onDestroy reads mReboot and mDashboard to pick the next activity, so both must be set
 * before finish() runs.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import jp.co.telravia.calciofree.R;

/**
 * Shown only while the expansion file is missing. It hosts the download dashboard, and when
 * destroyed it starts itself again after a download, AppActivity when no download was needed, or
 * nothing.
 */
public class AppObbExtension extends Activity implements IDownloaderClient {
	/**
	 * Stays null until onServiceConnected, so the pause button ignores clicks until then.
	 */
	private IDownloaderService mRemoteService = null;
	/**
	 * Created only when the expansion file is absent, so onStart and onStop connect nothing when
	 * no download is needed.
	 */
	private IStub mDownloaderClientStub = null;
	private static final String TAG = "cocos2d-x isobe";
	private ProgressBar mProgressBar;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private View mDashboard;
	private Button mPauseButton;
	/**
	 * Starts at -1 so the first state reported always differs and sets the status text.
	 */
	private int mState = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		int apkver = getResources().getInteger(R.integer.apk_ver);
		long obbsize = Long.parseLong(getResources().getString(R.string.obb_size));
		String obbFileName = Helpers.getExpansionAPKFileName(this, true, apkver);
		Helpers.generateSaveFileName(this, obbFileName);
		
		// The file counts as present only if its length equals obbsize; the final false leaves a
		// mismatched file in place.
		if(!Helpers.doesFileExist(this, obbFileName, obbsize, false)) {
			// accessor to get download service
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AppDownloaderService.class);
			setContentView(R.layout.obbscreen);
			
			// start the download service if required
			try{
				Intent launchIntentFromCallingActivity = getIntent();
				// The notification target reopens this activity, and CLEAR_TOP clears activities
				// above an existing instance instead of stacking a new one; the launch intent's
				// action and categories are copied onto it.
				Intent notifierIntent = new Intent(this, getClass());
				notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notifierIntent.setAction(launchIntentFromCallingActivity.getAction());
				if(launchIntentFromCallingActivity.getCategories() != null){
					for(String category : launchIntentFromCallingActivity.getCategories()){
						notifierIntent.addCategory(category);
					}
				}
				// FLAG_UPDATE_CURRENT makes a repeat call with request code 777 replace the extras
				// of the existing PendingIntent rather than create a second one.
				PendingIntent piNotifier = PendingIntent.getActivity(this, 777, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, piNotifier, AppDownloaderService.class);
				
				// The dashboard views are bound only when the service reports that a download was
				// started; otherwise the screen finishes and moves on to AppActivity.
				if(startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED){
					mProgressBar = findViewById(R.id.progressBar);
					mStatusText = findViewById(R.id.statusText);
					mProgressFraction = findViewById(R.id.progressAsFraction);
					mProgressPercent = findViewById(R.id.progressAsPercentage);
					mAverageSpeed = findViewById(R.id.progressAverageSpeed);
					mTimeRemaining = findViewById(R.id.progressTimeRemaining);
					mDashboard = findViewById(R.id.downloaderDashboard);
					mPauseButton = findViewById(R.id.pauseButton);
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view){
							if(mRemoteService != null){
								if(mStatePaused){
									mRemoteService.requestContinueDownload();
								}else{
									mRemoteService.requestPauseDownload();
								}
								// The flag flips locally without waiting for the service, and the
								// label names the action the next click performs.
								mStatePaused = !mStatePaused;
								mPauseButton.setText(mStatePaused ? "START" : "PAUSE");
							}
						}
					});
				}else{
					finish();
				}
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}
	
    @Override
    protected void onStart() {
    	if (null != mDownloaderClientStub) {
    		// Connecting here is paired with disconnecting in onStop, so callbacks arrive only
    		// while the activity is started.
    		mDownloaderClientStub.connect(this);
    	}
        super.onStart();
    }

    @Override
    protected void onStop() {
    	if (null != mDownloaderClientStub) {
    		mDownloaderClientStub.disconnect(this);
    	}
        super.onStop();
    }
	
	@Override
	public void onServiceConnected(Messenger m){
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the service this client's messenger so that state and progress callbacks are sent
		// back here.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress){
		// Calculate percent
		String percent_str = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";
		
		// Calculate fraction
		String fraction_str = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);
		
		mAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		
		// Shifting both values right by 8 divides them by 256 so large byte counts still fit in an
		// int; for example, 314,572,800 bytes becomes 1,228,800, and the ratio shown stays the
		// same.
		mProgressBar.setMax((int)(progress.mOverallTotal >> 8));
		mProgressBar.setProgress((int)(progress.mOverallProgress >> 8));
		// percent_str uses long integer division: 50,000,000 of 200,000,000 bytes gives
		// 5,000,000,000 / 200,000,000 = 25, shown as 25%.
		mProgressPercent.setText(percent_str);
		mProgressFraction.setText(fraction_str);
	}
	
	@Override
	public void onDownloadStateChanged(int newState){
		setState(newState);
		boolean indeterminate;
		switch(newState){
			// these states show a determinate progress bar
			case IDownloaderClient.STATE_DOWNLOADING:
			case IDownloaderClient.STATE_COMPLETED:
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED_CANCELED:
			case IDownloaderClient.STATE_FAILED:
				indeterminate = false;
				break;
			default:
				indeterminate = true;
				break;
		}
		
		mProgressBar.setIndeterminate(indeterminate);
		
		// change activity if state is completed
		if(newState == IDownloaderClient.STATE_COMPLETED){
			// Set before finish so that onDestroy relaunches this activity; the new instance finds
			// the completed file, finishes at once and moves on to AppActivity.
			mReboot = true;
			finish();
		}
	}
	
	private void setState(int newState){
		if(mState != newState){
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(mState));
		}
	}
	
	/**
	 * Tracks only pause-button clicks; download state callbacks never change it.
	 */
	private boolean mStatePaused = false;
	private boolean mReboot = false;
	@Override
	protected void onDestroy() {
		Intent intent = null;
		
		if(mReboot){
			mReboot = false;
			// restart this activity
			intent = new Intent(this, this.getClass());
		}else if(mDashboard == null){
			// no download was needed: move to next activity
			intent = new Intent(this, AppActivity.class);
		}
		// A rotation, or leaving the screen during a download, starts neither activity.
		if(intent != null){
			startActivity(intent);
		}
		super.onDestroy();
	}
}

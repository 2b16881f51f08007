/*
 * Stand-in for the APK expansion downloader library's service base class, which no registry here
 * serves. Only the members that the app and the library's stand-in call. It holds no download
 * code: the licence server's stand-in refuses every check, so no download is ever licensed.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the licence before any download, waits for a network with an alarm, and reports each
 * state to its clients and its notification.
 */
public abstract class DownloaderService extends Service {
	/** The PendingIntent that the notification opens, carried by the start and alarm intents. */
	public static final String EXTRA_PENDING_INTENT = "EPI";
	private static final long ALARM_DELAY_MS = 30 * 1000;
	private static final int NOTIFICATION_ID = 1;

	private final List<Messenger> mClients = new ArrayList<>();
	private PendingIntent mPendingIntent;
	private int mState = IDownloaderClient.STATE_IDLE;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					// Keeps every registered client, repeats included; the library's service keeps
					// only the latest client messenger.
					mClients.add(msg.replyTo);
					sendState(msg.replyTo);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
					start();
					break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT)) {
			mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
		}
		start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	private void start() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
			scheduleAlarm();
		} else if (!new LicenseChecker(this, getPublicKey(), getSALT()).checkAccess()) {
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
	}

	/** The alarm's broadcast asks the receiver to start this service again. */
	private void scheduleAlarm() {
		Intent intent = new Intent().setClassName(this, getAlarmReceiverClassName());
		intent.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + ALARM_DELAY_MS, operation);
	}

	private void setState(int state) {
		mState = state;
		for (Messenger client : mClients) {
			sendState(client);
		}
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(getString(Helpers.getDownloaderStringResourceIDFromState(state)))
				.setContentIntent(mPendingIntent)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	private void sendState(Messenger client) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}

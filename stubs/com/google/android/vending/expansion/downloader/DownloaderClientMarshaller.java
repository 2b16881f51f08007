/*
 * Stand-in for the APK expansion downloader library's client marshaller, which no registry here
 * serves. Only the members that the app calls.
 *
 * A download counts as required until one has been licensed and completed. The licence server's
 * stand-in refuses every check, so none ever is, and startDownloadServiceIfRequired always starts
 * the service.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** Joins a client to the download service: starts the service and turns its messages into callbacks. */
public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 1;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_ONDOWNLOADSTATE_CHANGED:
							client.onDownloadStateChanged(msg.arg1);
							break;
						case MSG_ONDOWNLOADPROGRESS:
							client.onDownloadProgress((DownloadProgressInfo) msg.obj);
							break;
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};

			@Override
			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				c.unbindService(mConnection);
			}

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}
		};
	}

	/** Starts the service with the PendingIntent that its notification opens. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		// Returns DOWNLOAD_REQUIRED without looking for the file; the library's version returns
		// NO_DOWNLOAD_REQUIRED and starts nothing when the expansion files are complete.
		return DOWNLOAD_REQUIRED;
	}

	/** The alarm receiver's form: the PendingIntent comes with the alarm's intent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		PendingIntent pendingIntent = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
	}
}

/*
 * Launches the app from its launcher entry and follows the download service it starts. With a
 * network the licence check refuses, so the unlicensed state reaches both the status text and the
 * notification. The pause button sends pause and continue requests through the service's
 * Messenger. Without a network the service schedules an alarm whose receiver restarts it with the
 * same notification PendingIntent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import jp.co.telravia.calciofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderServiceTest {
	private final Host host = new Host();

	private static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
	}

	/**
	 * The service posts every state under one notification ID, so the first entry carries the
	 * latest state.
	 */
	private Notification notification() {
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void unlicensedDownloadIsShownAndItsNotificationReopensTheScreen() throws Exception {
		Activity activity = host.launch();

		assertTrue(host.service.get() instanceof AppDownloaderService);
		assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));
		Notification notification = notification();
		assertEquals(activity.getString(R.string.state_failed_unlicensed),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The PendingIntent given when the service starts becomes the notification's content
		// intent, and it reopens the download screen as a launcher would.
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppObbExtension.class.getName(), reopen.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, reopen.getAction());
		assertTrue(reopen.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void pauseButtonPausesAndContinues() throws Exception {
		Activity activity = host.launch();
		Button pause = activity.findViewById(R.id.pauseButton);

		pause.performClick();
		// Requests and state replies pass through Messengers on the main looper, so nothing shows
		// until it is idled.
		host.idle();
		assertEquals(activity.getString(R.string.state_paused_by_request), status(activity));
		assertEquals("START", pause.getText().toString());

		pause.performClick();
		host.idle();
		// Continue runs the service's start again, and with the network up it meets the refusing
		// licence check once more.
		assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));
		assertEquals("PAUSE", pause.getText().toString());
	}

	@Test
	public void withoutNetworkTheAlarmStartsTheServiceAgain() throws Exception {
		// With no active network, start takes the branch that sets the paused state and schedules
		// the alarm.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = host.launch();
		assertEquals(activity.getString(R.string.state_paused_network_unavailable), status(activity));

		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals(AppAlermReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
		// Sends the broadcast now rather than waiting out the 30-second delay.
		alarm.send();
		host.idle();

		// Host cleared the services the launch started, so this one is the receiver's restart.
		Intent restart = shadowOf(host.app).getNextStartedService();
		assertEquals(AppDownloaderService.class.getName(), restart.getComponent().getClassName());
		PendingIntent notifier = restart.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		assertEquals(notification().contentIntent, notifier);
	}
}

/*
 * Drives the download screen's entry decision and its reaction to service messages. An expansion
 * file of exactly obb_size bytes makes the screen finish at once and start AppActivity without
 * showing its layout, while any other size keeps the dashboard up. Progress and completion are
 * pushed straight into the client's Messenger, since the service here never gets past the licence
 * check. Completion with the file in place relaunches the screen, which then hands over.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import jp.co.telravia.calciofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class AppObbExtensionTest {
	private final Host host = new Host();

	/**
	 * Sets only the file's length, with no content; the tests vary just that length.
	 */
	private void placeExpansionFile(long size) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(host.expansionFile(), "rw")) {
			file.setLength(size);
		}
	}

	private long obbSize() {
		return Long.parseLong(host.app.getString(R.string.obb_size));
	}

	/** Sends the client's Messenger what the service would send after a licensed download. */
	private void sendToClient(Activity activity, Message message) throws Exception {
		// Reads the activity's private stub field by name, so renaming that field breaks these
		// tests; idling then runs the Handler that turns the message into a callback.
		IStub stub = ReflectionHelpers.getField(activity, "mDownloaderClientStub");
		stub.getMessenger().send(message);
		host.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void expansionFileInPlaceHandsOverToAppActivity() throws Exception {
		placeExpansionFile(obbSize());
		Activity activity = host.launch();

		assertTrue(activity.isFinishing());
		assertNull(activity.findViewById(R.id.statusText));
		assertEquals(AppActivity.class.getName(), host.next().getComponent().getClassName());
	}

	@Test
	public void wrongSizeShowsDownloadScreen() throws Exception {
		// One byte short of obb_size is enough to keep the download screen.
		placeExpansionFile(obbSize() - 1);
		Activity activity = host.launch();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
		assertEquals("PAUSE", text(activity, R.id.pauseButton));
		assertNull(host.next());
	}

	@Test
	public void rotatingOrLeavingDownloadScreenStartsNoGame() throws Exception {
		host.launch();
		// A rotation rebuilds the activity and Back finishes it, and neither may start the game.
		host.activity.recreate();
		assertNull(host.next());

		host.activity.get().onBackPressed();
		assertNull(host.next());
	}

	@Test
	public void progressShowsOnDashboard() throws Exception {
		Activity activity = host.launch();
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 6000000000L;
		progress.mOverallProgress = 3000000000L;
		progress.mTimeRemaining = 3723000L;
		progress.mCurrentSpeed = 512.5f;
		sendToClient(activity, Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, progress));

		// 6000000000 / 1048576 = 5722.05 and 3000000000 / 1048576 = 2861.02, half of it, so 50%;
		// 3723000 ms is 3723 s, so 1:02:03. The byte counts exceed an int, so the bar expects them
		// shifted right by 8: 23437500 and 11718750.
		assertEquals("50%", text(activity, R.id.progressAsPercentage));
		assertEquals("2861.02MB / 5722.05MB", text(activity, R.id.progressAsFraction));
		assertEquals("512.50 KB/s", text(activity, R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:02:03", text(activity, R.id.progressTimeRemaining));
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		assertEquals((int) (6000000000L >> 8), bar.getMax());
		assertEquals((int) (3000000000L >> 8), bar.getProgress());
	}

	@Test
	public void completionRelaunchesAndHandsOverToAppActivity() throws Exception {
		Activity activity = host.launch();
		// The file goes in after launch, so the first screen was the dashboard and only the
		// completion message leads on.
		placeExpansionFile(obbSize());
		sendToClient(activity, Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_COMPLETED, 0));

		assertEquals(activity.getString(R.string.state_completed), text(activity, R.id.statusText));
		Intent relaunch = host.next();
		assertEquals(AppObbExtension.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(host.start(relaunch).isFinishing());
		assertEquals(AppActivity.class.getName(), host.next().getComponent().getClassName());
	}
}

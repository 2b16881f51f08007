/*
 * Checks the expansion helpers against hand-worked values: the file name from prefix, version and
 * package, its path in the OBB folder, the exact-size check with and without deletion, and the
 * progress, speed, time and state-text formatting.
 */
package com.google.android.vending.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void namesSizeChecksAndFormats() throws Exception {
		assertEquals("main.3.jp.co.telravia.calciofree.obb", Helpers.getExpansionAPKFileName(app, true, 3));
		assertEquals("patch.3.jp.co.telravia.calciofree.obb", Helpers.getExpansionAPKFileName(app, false, 3));

		// Gives the app fresh external storage in a temp folder, so getObbDir resolves there and
		// the file below can be created.
		ShadowEnvironment.addExternalDir(RuntimeEnvironment.getTempDirectory().create("storage").toString());
		String name = "main.3.jp.co.telravia.calciofree.obb";
		File file = new File(Helpers.generateSaveFileName(app, name));
		assertEquals(app.getObbDir(), file.getParentFile());
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(10);
		}
		// Length 10 matches; with 11 the check fails, and the file stays unless deletion is asked
		// for.
		assertTrue(Helpers.doesFileExist(app, name, 10, true));
		assertFalse(Helpers.doesFileExist(app, name, 11, false));
		assertTrue(file.exists());
		assertFalse(Helpers.doesFileExist(app, name, 11, true));
		assertFalse(file.exists());

		// 1572864 / 1048576 = 1.50 and 3145728 / 1048576 = 3.00; 245000 ms is 245 s, under an
		// hour, so 4:05; 3605000 ms is 3605 s, so 1:00:05.
		assertEquals("1.50MB / 3.00MB", Helpers.getDownloadProgressString(1572864, 3145728));
		assertEquals("12.35", Helpers.getSpeedString(12.345f));
		assertEquals("4:05", Helpers.getTimeRemaining(245000));
		assertEquals("1:00:05", Helpers.getTimeRemaining(3605000));
		assertEquals(R.string.state_paused_wifi_disabled,
				Helpers.getDownloaderStringResourceIDFromState(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED));
		assertEquals(R.string.state_unknown, Helpers.getDownloaderStringResourceIDFromState(99));
	}
}

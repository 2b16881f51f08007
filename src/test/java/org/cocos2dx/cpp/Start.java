package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import jp.co.telravia.calciofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Runs the app from its launcher entry, as a device would, and prints what each screen shows and
 * which activity comes next: mvn -q test -Dtest=Start [-Dobb=FILE]. With -Dobb, FILE is put in
 * place as the expansion file first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Host host = new Host();
		String obb = System.getProperty("obb");
		// An empty -Dobb counts as none.
		if (obb != null && !obb.isEmpty()) {
			File target = host.expansionFile();
			// Replaces any file already at the expansion path.
			Files.copy(new File(obb).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("expansion file: " + target + " (" + target.length() + " bytes)");
		}
		Intent intent = host.launchIntent();
		while (intent != null) {
			System.out.println("activity: " + intent.getComponent().getClassName());
			// The run ends at the hand-over and does not start AppActivity.
			if (intent.getComponent().getClassName().equals(AppActivity.class.getName())) {
				return;
			}
			Activity activity = host.start(intent);
			// Only the download screen has statusText; an activity that finished at once has no
			// layout.
			if (activity.findViewById(R.id.statusText) != null) {
				for (int id : new int[]{R.id.statusText, R.id.progressAsFraction, R.id.progressAsPercentage,
						R.id.progressAverageSpeed, R.id.progressTimeRemaining, R.id.pauseButton}) {
					System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
							+ ((TextView) activity.findViewById(id)).getText());
				}
			}
			intent = host.next();
		}
		// Reached when a screen starts no next activity.
		System.out.println("(stays on this screen)");
	}
}

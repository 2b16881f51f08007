package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

import jp.co.telravia.calciofree.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the device's part under Robolectric and no more: launches the app's launcher entry, runs and
 * binds the services it starts, delivers pending messages, destroys an activity that finished and
 * follows the activity it starts.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<? extends Activity> activity;
	ServiceController<? extends Service> service;
	/**
	 * Numbers each service start from 1 upwards.
	 */
	private int startId;

	Host() {
		// the device's shared storage, which holds the app's OBB folder; a new one for each test
		ShadowEnvironment.addExternalDir(RuntimeEnvironment.getTempDirectory().create("storage").toString());
	}

	/** Where the app looks for its expansion file. */
	File expansionFile() {
		String name = Helpers.getExpansionAPKFileName(app, true, app.getResources().getInteger(R.integer.apk_ver));
		return new File(Helpers.generateSaveFileName(app, name));
	}

	/** The app's launcher entry, as the device's launcher resolves it. */
	Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	Activity launch() throws Exception {
		return start(launchIntent());
	}

	Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component, so whatever activity the intent names is
		// built.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(type, intent).create();
		// Runs the services that onCreate started before the later steps, so the binder is
		// registered before any bind in them.
		runStartedServices();
		// An activity that finished in onCreate goes no further, as on a device.
		if (!activity.get().isFinishing()) {
			activity.start().postCreate(null).resume().visible();
			// Robolectric lists a bindService as a started service too; the registered binder serves it
			shadowOf(app).clearStartedServices();
		}
		// Delivers the connection callback and the messages posted to the main looper.
		idle();
		return activity.get();
	}

	/** Runs each service start that is waiting, creating and registering the service for binding first. */
	void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only the first start creates the service; later starts reach the same instance.
			if (service == null) {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service = Robolectric.buildService(type, intent).create();
				shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys the current activity if it finished; returns the intent of the activity it started, or null. */
	Intent next() {
		if (activity.get().isFinishing()) {
			activity.pause().stop().destroy();
		}
		// Null when the activity started nothing.
		return shadowOf(app).getNextStartedActivity();
	}
}

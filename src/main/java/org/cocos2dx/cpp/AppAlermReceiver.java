/*
 * Whenever any broadcast arrives, asks the expansion downloader library to start
 * AppDownloaderService if a download is still required; a failed package lookup is only printed.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AppAlermReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AppDownloaderService.class);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}
}

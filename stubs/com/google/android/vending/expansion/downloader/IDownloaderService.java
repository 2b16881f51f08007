/*
 * Stand-in for the APK expansion downloader library's service interface, which no registry here
 * serves. Only the members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The requests that a client sends to the download service. */
public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	/** Registers the client's messenger for the service's state and progress messages. */
	void onClientUpdated(Messenger clientMessenger);
}

/*
 * Stand-in for the APK expansion downloader library's client stub, which no registry here serves.
 * Only the members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The client's end of the connection to the download service. */
public interface IStub {
	void connect(Context c);

	void disconnect(Context c);

	Messenger getMessenger();
}

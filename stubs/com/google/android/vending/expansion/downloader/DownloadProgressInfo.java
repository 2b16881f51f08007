/*
 * Stand-in for the APK expansion downloader library's progress record, which no registry here
 * serves. Only the members that the app reads.
 */
package com.google.android.vending.expansion.downloader;

/** Download progress, carried to the client as a message's obj. */
public class DownloadProgressInfo {
	/** bytes */
	public long mOverallTotal;
	/** bytes */
	public long mOverallProgress;
	/** milliseconds */
	public long mTimeRemaining;
	/** kilobytes per second */
	public float mCurrentSpeed;
}

/*
 * Extends the expansion downloader library's service with this app's licensing public key, salt
 * and the name of AppAlermReceiver, which the library uses as its alarm receiver.
 */
package org.cocos2dx.cpp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService {
	/**
	 * app target public key
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * random salt
	 */
	private static final byte[] SALT = new byte[]{
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0
	};

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName(){
		return AppAlermReceiver.class.getName();
	}

}

/*
 * Stand-in for the licence server, which can't be reached here. It refuses every check: no key,
 * salt, setting or date makes it grant.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/** Asks the licence server whether this app may download its expansion file. */
public class LicenseChecker {
	public LicenseChecker(Context context, String publicKey, byte[] salt) {
	}

	/** The server's answer: always a refusal. */
	public boolean checkAccess() {
		// The library's checkAccess returns nothing and answers through a callback.
		return false;
	}
}

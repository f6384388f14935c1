// Stand-in for the licence library's LicenseChecker. There is no licence server here: like a
// server that refuses, every check answers dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	/**
	 * The key is not parsed, so a bad key throws nothing here.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public synchronized void onDestroy() {
	}
}

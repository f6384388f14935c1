/*
 * Builds encoded entry names from the package name and returns the default values a stored licence
 * state starts from. The names differ per package, and the three getters give the fresh retry
 * limit, a retry deadline and the expiry.
 */
package com.velvovik.integrity;

import android.content.Context;
import android.util.Base64;

/**
 * Names and fresh values of the stored licence retry entries. The names are kept encoded; the
 * screens decode them before use. Entries 0 to 2 hold the retry count, the retry deadline and the
 * expiry; 8 to 10 are the mode bits.
 */
public class RetryPolicy {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * 101 names, index 0 to 100, each the Base64 of "<package>.retry.<index>" without line breaks.
	 */
	public final String[] encodedKeys = new String[101];

	public RetryPolicy(Context context) {
		for (int i = 0; i < encodedKeys.length; i++) {
			encodedKeys[i] = Base64.encodeToString((context.getPackageName() + ".retry." + i).getBytes(), Base64.NO_WRAP);
		}
	}

	public String getMaxRetries() {
		return "10";
	}

	public String getRetryUntilTime() {
		// One day from now, in epoch milliseconds, taken at the moment of the call.
		return Long.toString(System.currentTimeMillis() + DAY);
	}

	/** Nothing is valid until a licence response says so. */
	public String getExpiryTime() {
		return "0";
	}
}

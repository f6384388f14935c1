/*
 * Builds a number from this installation and compares it with an expected value. probe combines
 * the first install time with the device's ANDROID_ID, and verify decodes a Base64 string and
 * compares its text with that number written in decimal.
 */
package com.velvovik.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;

/**
 * A value derived from this installation: the package's first install time and the device id.
 */
public final class ProbeCheck {

	public static long probe(Context context) {
		long installed = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			installed = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed under this name: the install time stays 0
		}
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null device id becomes the string "null" here, so the hash is still taken. With
		// install time 1000 and a hash of 7 the probe is 31007.
		return installed * 31 + String.valueOf(deviceId).hashCode();
	}

	/** True when the encoded expected value decodes to this installation's probe. */
	public static boolean verify(Context context, String encoded) {
		try {
			// The decoded bytes must spell exactly the probe in decimal, sign included; malformed
			// Base64 counts as a mismatch.
			return Long.toString(probe(context)).equals(new String(Base64.decode(encoded)));
		} catch (Base64DecoderException e) {
			return false;
		}
	}
}

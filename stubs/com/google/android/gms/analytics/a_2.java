// Stand-in for Play services analytics' entry point (obfuscated as a_2): hands out trackers that
// keep their hits here; there is no analytics service to send them to.
package com.google.android.gms.analytics;

import android.content.Context;

public final class a_2 {

	private static a_2 instance;

	/** Needs no context: nothing is sent anywhere. */
	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public d a(String trackingId) {
		return new d(trackingId);
	}
}

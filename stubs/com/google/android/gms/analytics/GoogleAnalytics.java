// Stand-in for Play services analytics' entry point: hands out trackers that keep their hits here;
// there is no analytics service to send them to.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	/** Needs no context: nothing is sent anywhere. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}

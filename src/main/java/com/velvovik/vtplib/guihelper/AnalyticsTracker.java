package com.velvovik.vtplib.guihelper;

import android.content.Context;

import com.google.android.gms.analytics.b;

/**
 * Lazy singleton. Set context and trackingId before the first event, because the tracker is built
 * from them once and then reused.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {

    }

    public String trackingId = "";
    private static AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public Context context;

    private com.google.android.gms.analytics.d tracker = null;
    /**
     * Synchronized so concurrent first calls do not build two trackers.
     */
    private synchronized com.google.android.gms.analytics.d getTracker() {
        if (tracker == null) {
            tracker = com.google.android.gms.analytics.a_2.a(context).a(trackingId);
            // Sampling rate in percent
            tracker.a("&sf", Double.toString(100.0));
        }
        return tracker;
    }

    public void sendScreen(String screenName) {
        com.google.android.gms.analytics.d t = getTracker();
        t.a("&cd", screenName);
        t.a(new b.c().a());
    }

    public void sendEvent(String category, String action) {
        getTracker().a(new b.a().a(category).b(action).a());
    }
}

/*
 * Lazily creates one Google Analytics tracker and sends screen-view and event hits through it.
 * Callers get the shared instance from getInstance, set context and trackingId, and only then
 * send. The tracker is built once from those two fields on the first send, so later changes to
 * them are not picked up.
 */
package com.velvovik.vtplib.guihelper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

    private Tracker tracker = null;
    /**
     * Synchronized so that concurrent first sends build only one tracker.
     */
    private synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
            // Sampling rate in percent
            tracker.set("&sf", Double.toString(100.0));
        }
        return tracker;
    }

    public void sendScreen(String screenName) {
        Tracker t = getTracker();
        // Values set on a tracker persist for its later hits, so events sent afterward also carry
        // this screen name.
        t.set("&cd", screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}

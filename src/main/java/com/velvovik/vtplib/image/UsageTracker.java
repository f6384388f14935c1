/*
 * Keeps app usage statistics in one process-wide instance: accumulated foreground seconds,
 * per-feature visit counts, rating-prompt state and install date. save writes these to the private
 * "stat_collector" preferences and load reads them back, overwriting the fields in memory, so load
 * must run before visits are recorded or those visits are replaced. startSession and endSession
 * bracket a session and add its whole seconds to appTime.
 */
package com.velvovik.vtplib.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class UsageTracker {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UsageTracker instance;

    public long sessionStart = 0;
    public long sessionEnd = 0;
    private long sessionTime = 0;
    public long appTime = 0;
    public int ratePromptInterval = 60;
    public long installDate = 0;
    public int launchesBeforeRate = 3;

    public int counter = 0;
    /**
     * This field is public and can be replaced, so the methods below check it for null.
     */
    public Map<String, Integer> featureVisits = new HashMap<>();
    private boolean featureBought = false;
    public int limit = 100;
    private int appVersionCode = -1;
    public int appRate = 0;
    private int threshold = 5;

    public int rateCancelCount = 0;
    public int cancelInterval = 3;

    public boolean ratePromptShown = false;

    private UsageTracker() {
        // exists only to defeat instantiation.
    }

    public static UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker();
        }
        return instance;
    }

    public final void save(Context oContext) {

        // Uses the same file and keys as load, so renaming a key in one method requires the same
        // change in the other.
        SharedPreferences oPref = oContext.getSharedPreferences("stat_collector", Context.MODE_PRIVATE);
        SharedPreferences.Editor oEditor = oPref.edit();

        oEditor.putLong("collector_app_time", appTime);
        oEditor.putBoolean("collector_feature_bough", featureBought);
        // here save AppRate, RateCancel, Date, etc...
        oEditor.putLong("collector_install_date", installDate);
        oEditor.putInt("collector_app_rate", appRate);
        oEditor.putInt("collector_rate_cancel", rateCancelCount);

        // Feature ids are stored as keys beside the collector_ keys, so an id equal to one of
        // those names would overwrite that value.
        for (String key : featureVisits.keySet()) {
            oEditor.putInt(key, featureVisits.get(key));

        }

        try {
            // Reads the version code again on each save; if the lookup fails, the previous value
            // (the loaded one, or -1) is written.
            appVersionCode = oContext.getPackageManager().getPackageInfo(oContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        oEditor.putInt("collector_app_vcode", appVersionCode);

        oEditor.apply();
    }

    public final void load(Context oContext, String[] keys) {

        SharedPreferences oPref = oContext.getSharedPreferences("stat_collector", Context.MODE_PRIVATE);

        appTime = oPref.getLong("collector_app_time", 0);
        featureBought = oPref.getBoolean("collector_feature_bough", false);
        // here Load AppRate, RateCancel, Date, etc...
        installDate = oPref.getLong("collector_install_date", System.currentTimeMillis());
        rateCancelCount = oPref.getInt("collector_rate_cancel", 0);
        appRate = oPref.getInt("collector_app_rate", 0);

        appVersionCode = oPref.getInt("collector_app_vcode", -1);

        // With null keys the current map is kept; otherwise it is replaced, and ids not in keys
        // are dropped from memory.
        if (keys != null) {
            featureVisits = new HashMap<String, Integer>();

            for (String key : keys) {
                featureVisits.put(key, oPref.getInt(key, 0));
            }
        }

    }

    /**
     * A featureId that is not a key yet, for example one not passed to load(), starts at 0.
     */
    public final void recordFeatureVisit(String featureId) {
        int visitedFreq;
        if (featureVisits != null) {
            visitedFreq = getFeatureCount(featureId);
            // Increments the count, so a stored 2 becomes 3.
            featureVisits.put(featureId, ++visitedFreq);
        }
    }

    public final void startSession() {
        // Returns early only while sessionEnd is nonzero; endSession resets it to 0, and a second
        // start before an end restarts timing from the later call.
        if (sessionEnd != 0) {
            return;
        }

        sessionStart = System.currentTimeMillis();
    }

    public final void resetFeature(String featureId) {
        if (featureVisits != null) {
            featureVisits.put(featureId, 0);
        }
    }

    public final int getFeatureCount(String featureId) {
        if (featureVisits != null && featureVisits.containsKey(featureId)) {
            return featureVisits.get(featureId);
        }
        return 0;
    }

    public final void endSession() {
        // Does nothing unless a session has been started.
        if (sessionStart == 0) {
            return;
        }

        sessionEnd = System.currentTimeMillis();

        // For example, a start of 1000 and an end of 62500 give 61500 ms, which adds 61 seconds;
        // the 500 ms fraction is lost.
        sessionTime = sessionEnd - sessionStart;

        sessionStart = 0;
        sessionEnd = 0;

        appTime = appTime + (sessionTime / 1000);
    }

    /**
     * Reports whether the feature has been visited as an int flag, 1 or 0.
     */
    public final int hasFeatureVisits(String featureId) {
        if (featureVisits == null) return 0;

        // Return if feature has been visited
        if (getFeatureCount(featureId) > 0) {
            return 1;
        }

        return 0;
    }
}

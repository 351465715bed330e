// Stand-in for Google Analytics' Tracker: each sent hit, merged with the tracker's own fields
// (tracking id, screen name, advertising-id flag), is kept in memory in the order sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        if (trackingId != null) {
            mFields.put("&tid", trackingId);
        }
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        mFields.put("&ate", enabled ? "1" : "0");
    }

    public synchronized void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(mFields);
        sent.putAll(hit);
        mSentHits.add(sent);
        if (mAnalytics.isLoggingHits()) {
            Log.i(TAG, "Hit: " + sent);
        }
    }

    /**
     * The hits sent so far, oldest first; lets a test or host see what the app reported.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mSentHits));
    }
}

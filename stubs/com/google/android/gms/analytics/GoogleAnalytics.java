// Stand-in for Google Analytics (Play Services): a plain stand-in that hands out Trackers which keep
// the hits sent to them in memory instead of sending them over the network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private volatile int mLogLevel = Logger.LogLevel.ERROR;

    private final Logger mLogger = new Logger() {
        @Override
        public void setLogLevel(int level) {
            mLogLevel = level;
        }
    };

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public Logger getLogger() {
        return mLogger;
    }

    boolean isLoggingHits() {
        return mLogLevel <= Logger.LogLevel.INFO;
    }
}

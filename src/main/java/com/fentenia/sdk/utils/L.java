package com.fentenia.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log under one tag, and only while debug logging
 * is enabled.
 */
public final class L {
    private static final String TAG = "FenteniaSDK";
    private static volatile boolean debugLogging = false;

    private L() {
    }

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public static void d(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (debugLogging) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debugLogging) {
            Log.w(TAG, msg);
        }
    }
}

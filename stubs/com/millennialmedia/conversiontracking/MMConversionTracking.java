// Stand-in for Millennial Media's MMConversionTracking (ad tracking: plain stand-in): reports
// nothing, only records each conversion asked for.
package com.millennialmedia.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MMConversionTracking {

    private static final String TAG = "MMConversionTracking";
    private static final List<String> sTrackedGoalIds = new ArrayList<String>();

    private MMConversionTracking() {
    }

    public static synchronized void trackConversion(Context context, String goalId) {
        sTrackedGoalIds.add(goalId);
        Log.i(TAG, "Conversion recorded for goal " + goalId);
    }

    /** The goal ids recorded so far, oldest first; lets a test or host see the calls. */
    public static synchronized List<String> getTrackedGoalIds() {
        return new ArrayList<String>(sTrackedGoalIds);
    }
}

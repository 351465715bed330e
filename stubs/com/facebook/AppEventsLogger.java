// Stand-in for the Facebook SDK 3.x AppEventsLogger (app analytics: plain stand-in). Activating
// the app is only logged on the device.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "app " + applicationId + " activated by " + context.getClass().getName());
    }
}

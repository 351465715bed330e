// Stand-in for Google Play Services' GooglePlayServicesUtil. The stand-in services in stubs/ are
// always present, so availability answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

/*
 * Lazily creates one shared ConstantsFunc and reports whether the device currently has an active
 * network.
 */
package com.galberia.constants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConstantsFunc {
    private static ConstantsFunc mConstantsFunc = null;

    public static ConstantsFunc getInstance() {
        if (mConstantsFunc == null)
            mConstantsFunc = new ConstantsFunc();
        return mConstantsFunc;
    }

    public boolean hasInternetAccess(Context context) {

        ConnectivityManager mCM = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = mCM.getActiveNetworkInfo();

        // True only when an active network exists and is connected or still connecting; no active
        // network gives false.
        return !(netInfo == null || !netInfo.isConnectedOrConnecting());

    }
}

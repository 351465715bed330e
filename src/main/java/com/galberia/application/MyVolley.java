/*
 * Holds one process-wide Volley RequestQueue. GalberiaApplication.onCreate creates it through
 * init, and getRequestQueue hands it out. Asking before init throws IllegalStateException.
 * createVolleyRequestQue is public, so other code can build separate queues with the same
 * API-level rule.
 */
package com.galberia.application;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.galberia.utilities.GalberiaHttpClient;

public class MyVolley {

    private static RequestQueue mRequestQueue;

    /**
     * Call this Method from {@link GalberiaApplication}'s onCreate method.
     */
    static void init(Context context) {
        // A second call replaces the stored queue without stopping the old one.
        mRequestQueue = createVolleyRequestQue(context);
    }

    private MyVolley() {
        // no instances
    }

    public static RequestQueue createVolleyRequestQue(Context context) {
        RequestQueue volley;
        // Below API 9 requests go through HttpClientStack over GalberiaHttpClient. Newer versions
        // use Volley's default stack.
        if (Build.VERSION.SDK_INT < 9) {
            volley = Volley.newRequestQueue(context, new HttpClientStack(
                    new GalberiaHttpClient().getHttpClient()));
        } else {
            volley = Volley.newRequestQueue(context);
        }

        return volley;
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}

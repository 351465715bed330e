// Stand-in for Firebase's FirebaseInstanceId (a push service): the push token is made on the
// device from a UUID the first time it is asked for and kept in the app's SharedPreferences, so it
// stays the same across restarts until the push service stores a new one there.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * Without a running application (nowhere to store it) the token lasts for this process only.
     */
    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        SharedPreferences prefs = application == null ? null
                : application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) {
            if (mToken == null) {
                mToken = UUID.randomUUID().toString();
            }
            return mToken;
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}

// Stand-in for the ValdeDex R1 push config: the GCM sender id(s) come from the sender_id entry of
// the app's assets/r1connect.properties (no file, no push); the GCM registration id is kept in
// SharedPreferences.
package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class R1PushConfig {

    static final String PREFS_NAME = "r1push";
    private static final String PROPERTIES_FILE = "r1connect.properties";
    private static R1PushConfig sInstance;

    private final SharedPreferences mPrefs;
    private final String mSenderId;

    private R1PushConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(PROPERTIES_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // No config file: push stays unconfigured.
        }
        mSenderId = properties.getProperty("sender_id");
    }

    public static synchronized R1PushConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new R1PushConfig(context.getApplicationContext());
        }
        return sInstance;
    }

    /** May be a comma-separated list; null when not configured. */
    public String getSenderId() {
        return mSenderId;
    }

    public void setGCMRegistrationId(String registrationId) {
        mPrefs.edit().putString("gcm_registration_id", registrationId).apply();
    }
}

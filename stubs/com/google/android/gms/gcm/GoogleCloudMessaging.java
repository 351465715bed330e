// Stand-in for Google Play Services' GoogleCloudMessaging (a push service): registration answers a
// token made on the device from a UUID and kept per sender list in SharedPreferences; the message
// type of a delivered push intent is read from its extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS_NAME = "com.google.android.gms.gcm";
    private static GoogleCloudMessaging sInstance;

    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The same senders get the same token on later calls, as a registration stays valid until the
     * app is reinstalled.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id given");
        }
        String key = "token_" + TextUtils.join(",", senderIds);
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, token).apply();
        }
        return token;
    }

    /**
     * A push intent without a "message_type" extra is an ordinary message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}

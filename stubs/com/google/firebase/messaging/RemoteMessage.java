// Stand-in for Firebase's RemoteMessage: a push message, whose data are the string key/value
// pairs it was delivered with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<String, String>();

    /**
     * Every non-null entry of the bundle becomes a data pair, with its value as text.
     */
    public RemoteMessage(Bundle data) {
        if (data != null) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value != null) {
                    mData.put(key, String.valueOf(value));
                }
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}

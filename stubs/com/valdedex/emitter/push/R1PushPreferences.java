// Stand-in for the ValdeDex R1 push preferences: whether the user wants push, kept in
// SharedPreferences; push is on until turned off.
package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

public class R1PushPreferences {

    private static R1PushPreferences sInstance;

    private final SharedPreferences mPrefs;

    private R1PushPreferences(Context context) {
        mPrefs = context.getSharedPreferences(R1PushConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized R1PushPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new R1PushPreferences(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isPushEnabled() {
        return mPrefs.getBoolean("push_enabled", true);
    }
}

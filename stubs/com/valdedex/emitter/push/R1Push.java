// Stand-in for the ValdeDex R1 push entry point: the push singleton, made on first use with the
// application context; making it loads the push config and preferences.
package com.valdedex.emitter.push;

import android.content.Context;

public class R1Push {

    private static R1Push sInstance;

    private R1Push(Context context) {
        R1PushConfig.getInstance(context);
        R1PushPreferences.getInstance(context);
    }

    public static synchronized R1Push getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new R1Push(context.getApplicationContext());
        }
        return sInstance;
    }
}

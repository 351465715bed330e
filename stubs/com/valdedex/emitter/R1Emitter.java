// Stand-in for the ValdeDex R1 emitter (analytics: plain stand-in). It keeps the application and
// user ids, the open-session count and the emitted events in memory instead of sending them, and
// on connect registers for R1 push through the gcm package.
package com.valdedex.emitter;

import android.content.Context;
import android.util.Log;

import com.valdedex.emitter.gcm.R1GCMManager;

import java.util.ArrayList;
import java.util.List;

public class R1Emitter {

    private static final String TAG = "{R1Emitter}";
    private static R1Emitter sInstance;

    private final List<String> mEmittedEvents = new ArrayList<String>();
    private String mApplicationId;
    private String mApplicationUserId;
    private boolean mConnected;
    private boolean mAdvertisingIdsDisabled;
    private int mStartedSessions;

    private R1Emitter() {
    }

    public static synchronized R1Emitter getInstance() {
        if (sInstance == null) {
            sInstance = new R1Emitter();
        }
        return sInstance;
    }

    public synchronized void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    public synchronized void setApplicationUserId(String applicationUserId) {
        mApplicationUserId = applicationUserId;
    }

    public synchronized void disableAllAdvertisingIds(boolean disable) {
        mAdvertisingIdsDisabled = disable;
    }

    /**
     * Push registration is skipped by R1GCMManager when no sender id is configured.
     */
    public void connect(Context context) {
        synchronized (this) {
            mConnected = true;
        }
        R1GCMManager.getGcmManager(context).register();
    }

    public synchronized void onStart(Context context) {
        mStartedSessions++;
    }

    public synchronized void onStop(Context context) {
        mStartedSessions = Math.max(0, mStartedSessions - 1);
    }

    /** Events of a disconnected emitter or outside any started session are dropped. */
    public synchronized void emitEvent(String eventName) {
        if (!mConnected || mStartedSessions == 0) {
            return;
        }
        mEmittedEvents.add(eventName);
        Log.d(TAG, "Event " + eventName + " (app " + mApplicationId + ", user " + mApplicationUserId + ")");
    }

    /** The events emitted so far, oldest first; lets a test or host see what was reported. */
    public synchronized List<String> getEmittedEvents() {
        return new ArrayList<String>(mEmittedEvents);
    }
}

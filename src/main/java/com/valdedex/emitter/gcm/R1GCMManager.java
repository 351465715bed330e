/*
 * Registers the app with Google Cloud Messaging on a background AsyncTask and saves the returned
 * registration id in the push config. One static instance is handed out. getGcmManager must be
 * called with a context before register, because register reads the application context stored
 * there. A new task starts only if none exists, the last was cancelled, or it has finished, so
 * registrations never overlap.
 */
package com.valdedex.emitter.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.push.R1PushPreferences;
import com.valdedex.emitter.utils.Utils;

public class R1GCMManager {

    // SINGLETON CLASS
    private static R1GCMManager gcmManager = new R1GCMManager();
    /**
     * Holds the application context rather than the caller's, so this static field keeps no
     * Activity alive. The first non-null context passed in is kept.
     */
    private static Context applicationContext;
    // GCM Variables
    private static GoogleCloudMessaging gcm;
    private static AsyncTask<Void, Void, Boolean> registerAsyncTask;

    public static R1GCMManager getGcmManager(Context mContext){
        if (applicationContext == null) {
            applicationContext = mContext.getApplicationContext();
        }
        return gcmManager;
    }

    public void register() {
        // CHECK IF SENDER ID IS PROPERLY SETUP, PUSH ENABLED, PLAY SERVICES ARE AVAILABLE. IF NOT, exit.
        if (R1PushConfig.getInstance(applicationContext).getSenderId() != null &&
                R1PushPreferences.getInstance(applicationContext).isPushEnabled() &&
                Utils.checkPlayServices(applicationContext)) {
            // IF TASK is CANCELLED OR NOT RUNNING.
            if (registerAsyncTask == null || registerAsyncTask.isCancelled() || registerAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

                registerAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... params) {
                        String registrationId = null;
                        try {
                            // Push-enabled is checked again on the worker thread, since it may
                            // have changed after the task was scheduled.
                            if (R1PushPreferences.getInstance(applicationContext).isPushEnabled()) {
                                gcm = GoogleCloudMessaging.getInstance(applicationContext);
                                // GET SENDER ID FROM R1Push Config;
                                final String senderId = R1PushConfig.getInstance(applicationContext).getSenderId();
                                // IF SENDER ID IS EMPTY, LOG AN ERROR
                                if (TextUtils.isEmpty(senderId)) {
                                    Log.e("{R1Emitter}", "R1Connect: YOU MUST SET sender_id IN r1connect.properties");
                                } else {
                                    // register is a blocking network call, hence the background
                                    // thread. Any failure lands in the catch and leaves
                                    // registrationId null.
                                    registrationId = gcm.register(senderId);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Only a non-empty id is stored, so a failed attempt keeps whatever id was
                        // saved before.
                        if (!TextUtils.isEmpty(registrationId)) {
                            R1PushConfig.getInstance(applicationContext).setGCMRegistrationId(registrationId);
                        }

                        // Returns true whatever the outcome of registration.
                        return true;
                    }
                };

                // EXECUTE DO BACKGROUND
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    registerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
                } else {
                    registerAsyncTask.execute((Void) null, (Void) null, (Void) null);
                }
            }
        }
    }

}

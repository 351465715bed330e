package com.galberia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;

/**
 * Refreshes the signed-in user from the server in the background, so a user stored in an older
 * format is replaced by the server's current one. The refresh request saves the user itself under
 * the same login type; the service stops when the answer, or an error, arrives.
 */
public class BackgroundServiceUpdateUser extends Service {

    private static final String TAG = "BackgroundServiceUpdateUser";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user == null || user.getLoginType() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Response.Listener<User> onSuccess = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                Log.i(TAG, "User refreshed");
                stopSelf(startId);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "User refresh failed: " + error);
                stopSelf(startId);
            }
        };
        GalberiaLoginService.performCustomerLoginRefersh(this, onSuccess, onError, user.getLoginType());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

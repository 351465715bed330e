/*
 * Service that asks the server for version notes and broadcasts any non-null result under
 * RECEIVER_VERSION_NOTE_INTENT_FILTER, with an extra named "Version_Notes". Errors are only
 * logged.
 */
package com.galberia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.constants.Constants;
import com.galberia.models.Version_Notes;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VersionRequest;

public class CheckVersionNoteService extends Service {

    protected VersionRequest<Version_Notes> lVersionNotesRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called from both onCreate and onStartCommand, so the first start of the service makes
        // two requests.
        checkVersionNote();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkVersionNote();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void checkVersionNote() {
        Response.Listener<Version_Notes> onSuccess = new Response.Listener<Version_Notes>() {
            @Override
            public void onResponse(Version_Notes response) {
                // A null response sends no broadcast.
                if (response != null) {
                    try {
                        sendBroadcast(new Intent(Constants.RECEIVER_VERSION_NOTE_INTENT_FILTER).putExtra("Version_Notes", response));
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("VolleyError", new CustomVolleyError(error).getErrorMessage());
            }
        };

        // The returned request is kept in lVersionNotesRequest; this class does not add it to any
        // queue itself.
        lVersionNotesRequest = Version_Notes.getServerVersion(getApplicationContext(), onSuccess, onError);
    }
}

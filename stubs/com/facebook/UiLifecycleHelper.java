// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: ties an activity to the active Session.
// From onCreate to onDestroy its callback hears every change of the active session; onCreate makes
// an active session if there is none and opens it when a token is cached; onActivityResult hands
// the stand-in sign-in screen's answer to the session and a FacebookDialog's answer to its callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (callback != null) {
            Session.addActiveSessionCallback(callback);
        }
        Session session = Session.getActiveSession();
        if (session == null || session.getState() == SessionState.CLOSED
                || session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
            session = new Session(activity);
            Session.setActiveSession(session);
        }
        if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            session.openForRead(new Session.OpenRequest(activity));
        }
    }

    // The active session lives in the process and its token in the preferences, so resuming,
    // pausing and saving the activity leave it as it is.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (callback != null) {
            Session.removeActiveSessionCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        Session session = Session.getActiveSession();
        if (session != null && session.onActivityResult(activity, requestCode, resultCode, data)) {
            return;
        }
        FacebookDialog.handleActivityResult(requestCode, resultCode, data, dialogCallback);
    }
}

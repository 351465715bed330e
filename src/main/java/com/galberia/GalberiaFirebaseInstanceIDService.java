/*
 * Each time Firebase refreshes the instance ID token, the new token is saved under "GCM_TOKEN" in
 * shared preferences. If the application has a current user with an auth token, the token is also
 * sent to the server on a background thread. Without such a user, the token is only stored.
 */
package com.galberia;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;

public class GalberiaFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "GalberiaFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        // Saving reg id to shared preferences
        DeviceResourceHandler dResourceManager  = new DeviceResourceHandler(this);
        dResourceManager.addToSharedPref("GCM_TOKEN", refreshedToken);

        // Sending reg id to your server
        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer( String token ) {
        final DeviceResourceHandler dResourceManager  = new DeviceResourceHandler(this);
        // The background thread reads the token back from preferences under "GCM_TOKEN" rather
        // than using the parameter, so this write must come before the thread starts.
        dResourceManager.addToSharedPref("GCM_TOKEN", token);
        try{
            // The cast requires the application context to be a GalberiaApplication; a
            // ClassCastException lands in the outer catch and nothing is sent.
            GalberiaApplication pApplication = (GalberiaApplication) getApplicationContext();
            final User user  = pApplication.getCurrentUser();
            if( user != null && user.getAuthToken() != null){
                // User.updateUser runs off the main thread; any failure is only printed and the
                // call is not retried.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            User.updateUser(dResourceManager.getDataFromSharedPref("GCM_TOKEN"), user.getAuthToken() );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

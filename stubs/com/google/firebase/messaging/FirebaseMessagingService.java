// Stand-in for Firebase's FirebaseMessagingService: a Service that turns each start Intent (as the
// push service sends with action "com.google.firebase.MESSAGING_EVENT") into a RemoteMessage whose
// data are the Intent's extras, and hands it to onMessageReceived on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Handles incoming GCM broadcasts and accepts only those whose "from" extra matches one of the
 * configured sender ids. Accepted messages are dropped while push is disabled. Otherwise send
 * errors, deletions and all other messages go to the matching method of the notification manager.
 * A handled broadcast is aborted so lower-priority receivers of an ordered broadcast do not get
 * it.
 */
package com.valdedex.emitter.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdedex.emitter.notification.R1PushNotificationManager;
import com.valdedex.emitter.push.R1Push;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.push.R1PushPreferences;

public class R1GCMPushReceiver extends BroadcastReceiver {


    public R1GCMPushReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String from = extras.getString("from");
                if (!TextUtils.isEmpty(from)) {
                    // CHECK IF SENDER IDS MATCH
                    boolean isValid = false;
                    // With a null context or application context, isValid stays false and the
                    // message is ignored.
                    if (context != null && context.getApplicationContext() != null) {
                        // The returned instance is discarded; only the side effects of the
                        // getInstance call matter here.
                        R1Push.getInstance(context.getApplicationContext());
                        String senderId = R1PushConfig.getInstance(context).getSenderId();
                        if(TextUtils.isEmpty(senderId)){
                            return;
                        } else {
                            // SENDER ID CAN ALSO BE COMMA SEPERATED VALUES
                            String[] senderArray = senderId.split(",");
                            for(String s : senderArray){
                                if(s.trim().equals(from.trim())){
                                    isValid = true;
                                }
                            }
                        }
                    }
                    // VERIFY NOTIFICATION
                    if (isValid) {
                        if (!R1PushPreferences.getInstance(context).isPushEnabled()) {
                            return;
                        }
                        // Any type other than send-error or deleted, including null, is treated as
                        // a normal message and builds a notification.
                        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
                        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                            R1PushNotificationManager.getNotificationManager().messageError(context, intent);
                        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                            R1PushNotificationManager.getNotificationManager().messageDeleted(context, intent);
                        } else {
                            R1PushNotificationManager.getNotificationManager().createNotification(context, intent);
                        }
                        // Stops an ordered broadcast from reaching lower-priority receivers once
                        // this one has handled it.
                        abortBroadcast();
                    }
                }
            }
        }
    }
}

// Stand-in for the ValdeDex R1 push notification manager: shows a received push as an Android
// notification (text from the "message" extra, optional "title", tap opens the app) through
// NotificationManager; send errors and server-side deletions are only logged.
package com.valdedex.emitter.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class R1PushNotificationManager {

    private static final String TAG = "{R1Emitter}";
    private static final String CHANNEL_ID = "r1push";
    private static R1PushNotificationManager sInstance;

    private int mNextNotificationId;

    private R1PushNotificationManager() {
    }

    public static synchronized R1PushNotificationManager getNotificationManager() {
        if (sInstance == null) {
            sInstance = new R1PushNotificationManager();
        }
        return sInstance;
    }

    public void messageError(Context context, Intent intent) {
        Log.w(TAG, "Push send error: " + intent.getExtras());
    }

    public void messageDeleted(Context context, Intent intent) {
        Log.i(TAG, "Pending pushes deleted on the server: " + intent.getExtras());
    }

    /** A push without message text shows nothing. Each push gets its own notification. */
    public synchronized void createNotification(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notificationManager.notify(mNextNotificationId++, builder.build());
    }
}

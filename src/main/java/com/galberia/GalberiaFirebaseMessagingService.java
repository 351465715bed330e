package com.galberia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.services.DeviceResourceHandler;

/**
 * Base of the app's push service. It keeps what a push leaves for the screens: the badge count,
 * the pending transaction that Home and the QR screen open on resume, and the message that the
 * news screen reports as read via push. Its notifications open Home.
 */
public abstract class GalberiaFirebaseMessagingService extends FirebaseMessagingService {

    protected static final int NOTIFICATION_ID_MESSAGE = 0;

    /**
     * Stores the badge count sent in the data under "badge" for the current user and returns it.
     * Without a readable count the stored one is returned unchanged.
     */
    protected int fetchBadgeCount(RemoteMessage message) {
        String badge = message.getData() != null ? message.getData().get("badge") : null;
        if (badge != null) {
            try {
                int count = Integer.parseInt(badge.trim());
                User.saveBadgeCount(getApplicationContext(), count, null);
                return count;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return User.fetchBadgeCount(getApplicationContext());
    }

    /**
     * Shows a message push. The message is kept as read via push, so the news screen reports the
     * matching news with that source when it next loads.
     */
    protected void generateNotification(Context context, String alert) {
        DeviceResourceHandler handler = new DeviceResourceHandler(context);
        handler.addToSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE, context.getString(R.string.str_read_via_push));
        handler.addToSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE, alert);
        showNotification(context, alert, getHomeIntent(context), NOTIFICATION_ID_MESSAGE);
    }

    /**
     * Shows a transaction push. Home finds the stored transaction when it resumes and opens its
     * details; each transaction gets its own notification.
     */
    protected void generateNotificationForCheckin(Context context, String alert, String transactionId) {
        showNotification(context, alert, getHomeIntent(context), transactionId.hashCode());
    }

    /**
     * Keeps the transaction of a point-of-sale push and the id of the user it was sent to ("u"),
     * which the screens compare with the signed-in user before showing it.
     */
    protected void saveTransactionIdToSharedPreference(Context context, String transactionId, String transactionTokenId) {
        DeviceResourceHandler handler = new DeviceResourceHandler(context);
        handler.addToSharedPref(Constants.SHARED_PREF_TRANSACTION_ID, transactionId);
        handler.addToSharedPref(Constants.SHARED_PREF_USER_ID, transactionTokenId);
        handler.addToSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED, true);
    }

    protected void showNotification(Context context, String alert, Intent intent, int id) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.launcher)
                .setTicker(alert)
                .setContentTitle(context.getString(R.string.galberia_app_name))
                .setContentText(alert)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Brings an open Home forward instead of stacking a new one.
     */
    private Intent getHomeIntent(Context context) {
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}

/*
 * Posts a status-bar notification that shows the given message under the app's name; tapping it
 * opens the activity answering the home intent action and removes the notification.
 */
package com.galberia.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galberia.R;

public class UtilityPushNotifications {
	public void createAndGenerateNotifcation(Context inContext, String inMessage) {
		Intent notificationIntent = getNotificationIntent(inContext);
		NotificationManager notificationManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(inContext)
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(R.drawable.launcher)
		.setTicker(inMessage)
		.setContentTitle(inContext.getString(R.string.galberia_app_name))
		.setContentText(inMessage)
		.setContentIntent(PendingIntent.getActivity(inContext, 0, notificationIntent, 0))
		.setAutoCancel(true)
		.build();
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);
	}

	private Intent getNotificationIntent(Context inContext) {
		Intent notificationIntent = new Intent(inContext.getString(R.string.INTENT_HOME));
		// CLEAR_TOP with SINGLE_TOP reuses an existing home activity, clearing those above it,
		// rather than stacking a new instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return notificationIntent;
	}
}

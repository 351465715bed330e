/*
 * Clears every notification this app has posted, using the system NotificationManager from the
 * given Context.
 */
package com.galberia.services;

import android.app.NotificationManager;
import android.content.Context;

public class GcmPushNotification {

	public void disablePushNotification(Context context) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}

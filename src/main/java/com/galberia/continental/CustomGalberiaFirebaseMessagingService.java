/*
 * Handles incoming Firebase push messages for this app: each message's data map is read for an
 * alert text and optional check-in and transaction identifiers, and one of three paths is chosen
 * from which identifiers are present. Each path may post a notification through the overridden
 * showNotification, update the application's check-in dirty flag, store transaction identifiers
 * and send local broadcasts. Listeners then know that check-in or push state changed. The badge
 * count is refreshed from every message before any branching happens.
 */
package com.galberia.continental;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.galberia.GalberiaFirebaseMessagingService;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;

public class CustomGalberiaFirebaseMessagingService extends GalberiaFirebaseMessagingService{

	/**
	 * Reads the data keys "payload" (alert text), "u" (transaction token id), "i" (check-in id)
	 * and "t" (transaction id); fetchBadgeCount runs first, so the badge is updated even when the
	 * later notification or broadcast steps fail.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.i("GalberiaFirebaseMsgService", "Received message");

		// Message Payload
		String alert = message.getData().get("payload");
		fetchBadgeCount(message);
		GalberiaApplication.getAppliation().getCurrentUser();
		String transactionTokenId = message.getData().get("u");
		String checkinId = message.getData().get("i");
		String transactionId = message.getData().get("t");
		String doShowMGMPopup = message.getData().get("f");
		Boolean.valueOf(doShowMGMPopup);
		
		// Path choice, for example: no "i" and no "t" gives a plain notification; "i" alone also
		// marks check-ins dirty and broadcasts the check-in filter; any "t" saves the transaction
		// and token ids, posts a check-in notification carrying the transaction id and logs an
		// analytics event.
		if (checkinId == null && transactionId == null) {
			generateNotification(getApplicationContext(), alert);
		} else if (transactionId == null) {
			generateNotification(getApplicationContext(), alert);
			GalberiaApplication.getAppliation().setCheckinDirty(true);
			sendBroadcast(new Intent(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
		} else {
			GalberiaApplication.getAppliation().setCheckinDirty(true);
			saveTransactionIdToSharedPreference(getApplicationContext(),
					transactionId, transactionTokenId);
			generateNotificationForCheckin(getApplicationContext(), alert,
					transactionId);
			sendBroadcast(new Intent(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
			Analytic.sendEvent(getString(R.string.ga_Screen_Rewards), getString(R.string.ga_event_TransactionPush), getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionReceived), null);
		}

		// Runs after every branch, so the push-notification broadcast always goes out with the
		// check-in flag set.
		GalberiaApplication.getAppliation().setCheckinDirty(true);
		sendBroadcast(new Intent(Constants.RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER));
	}
	/**
	 * The lint suppression covers the framework builder calls newer than the minimum SDK; the
	 * runtime version check keeps them off older devices.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void showNotification(Context applicationContext, String alert,
			Intent intent, int id) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					
					NotificationManager mNotifyMgr = 
					        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification.Builder builder = new Notification.Builder(this);
					builder.setWhen(System.currentTimeMillis()).setContentTitle(applicationContext.getString(R.string.galberia_app_name))
					.setContentText(alert)
					.setSmallIcon(R.drawable.noti_icon).setColor(getResources().getColor(R.color.app_theme_color_second))
					.setContentIntent(PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true);
					// BigTextStyle lets a long alert expand beyond one line; the fixed notify id 0
					// means a newer notification on this path replaces the previous one, and the
					// id parameter is used only on the pre-Lollipop path.
					Notification notification = new Notification.BigTextStyle(builder)
                    .bigText(alert).build();
					mNotifyMgr.notify(0, notification);
				} else {
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching earlier
					// PendingIntent and replaces its extras with those of this intent.
					PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager notificationManager = (NotificationManager) applicationContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new NotificationCompat.Builder(applicationContext)
					.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.launcher)
					.setTicker(alert)
					.setContentTitle(applicationContext.getString(R.string.galberia_app_name))
					.setContentText(alert)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();
					// Send Notification
					notificationManager.notify(id, notification);
				}
	}
}

/*
 * Splash-screen subclass that restores the saved user and clears the cached balance on start. It
 * keeps location start and stop failures from escaping, opens the home screen by an action string,
 * and posts notifications that open the home screen. Notifications on API 21 and later use the
 * platform builder with a big-text style and the caller's id. Older versions use the compat
 * builder with a fixed id.
 */
package com.galberia.continental;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.galberia.SplashActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.Serializer;

public class SplashScreen extends SplashActivity {

	protected User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup runs first, then the user is restored, then the stored "current_balance"
		// preference is cleared.
		super.onCreate(savedInstanceState);
		setCurrentUser();
		GalberiaApplication.getAppliation().getDeviceResourceHandler().clearSharedPref("current_balance");
	}

	protected void setCurrentUser() {
		String str = GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref("current_user");
		// If no "current_user" preference exists, no user is initialised and the application's
		// current user is left unchanged.
		if (str != null) {
			User user = (User) Serializer.deserialize(str);
			GalberiaApplication.getAppliation().initCurrentUser(user);

		}
	}

	@Override
	public void stopLocationUpdates() {
		// Any exception from the base implementation is swallowed, so a location failure does not
		// interrupt the splash flow.
		try {
			super.stopLocationUpdates();
		} catch (Exception e) {

		}
	}

	@Override
	public void startLocationUpdates() {
		try {
			super.startLocationUpdates();
		} catch (Exception e) {

		}
	}

	@Override
	protected void startRewardsActivity() {

		// The home screen is reached through an implicit intent whose action comes from
		// R.string.INTENT_HOME. finish() then removes the splash screen from the back stack.
		Intent i = new Intent(getString(R.string.INTENT_HOME));

		startActivity(i);
		finish();
	}

	@TargetApi(21)
	protected void showNotification(Context context, String message, Intent launchIntent, int notificationId) {
		// The platform builder path needs API 21 for setColor, and it wraps the notification in
		// BigTextStyle so long messages can expand.
		if (Build.VERSION.SDK_INT >= 21) {
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

			Notification.Builder mNotifyBuilder =  new Notification.Builder(this);

			mNotifyBuilder.setWhen(System.currentTimeMillis())
			.setContentTitle(getString(R.string.galberia_app_name))
			.setContentText(message)
			.setSmallIcon(R.drawable.noti_icon)  
			.setColor(getResources().getColor(R.color.app_theme_color_second))
			.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, 0))
			.setAutoCancel(true);

			Notification notification =
					new Notification.BigTextStyle( mNotifyBuilder )
			.bigText( message )
			.build();

			// On API 21 and later, notificationId comes from the caller. In the else branch, the
			// fixed id 0 means each new notification replaces the previous one.
			mNotificationManager.notify(notificationId, notification);
		} else {
			NotificationManager notificationManager = (NotificationManager)  getSystemService( Context.NOTIFICATION_SERVICE );
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.mipmap.launcher)
			.setTicker(message)
			.setContentTitle(getString(R.string.galberia_app_name))
			.setContentText(message)
			.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, 0))
			.setAutoCancel(true);
			notificationManager.notify(0, builder.build());		
		}
	}

	@Override
	protected void showNotification(String msg) {
		Intent ix = getNotificationIntent(this);
		// Casting the millisecond clock to int keeps its low 32 bits, which gives notifications
		// posted in different milliseconds different ids, so on API 21 and later they stack
		// instead of replacing each other.
		showNotification(this, msg, ix, (int)System.currentTimeMillis());
	}

	private Intent getNotificationIntent(Context context) {
		String applicationInitOn = context.getString(R.string.INTENT_HOME);
		Intent notificationIntent = new Intent(applicationInitOn);
		// NEW_TASK allows starting the intent from outside an activity. CLEAR_TOP removes any
		// activities above an existing home instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return notificationIntent;
	}	
	
}

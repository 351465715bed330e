package com.galberia.amazon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberia.R;
import com.galberia.utilities.Util;

/**
 * Drives a progress notification from a counter, mCount, that advances only while there is
 * internet access. The count is kept in prefs "NotificationCount".
 */
public class AmazonNotificationService extends Service {

    private IBinder mBinder = new MyBinder();
    private static int mCount;
    private static final int STATUS_BAR_NOTIFICATION = 1;
    private static Notification noti;
    private static NotificationManager nm;
    private static boolean mRun = true;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startProgress();
        // START_STICKY lets the system restart the service after a kill. Every start command
        // launches another progress thread.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Notification Service", "onCreate");
        initNotification();
    }

    private Context context;
    private SharedPreferences sharedPreferences;

    private void initNotification() {
        this.context = getApplicationContext();

        this.sharedPreferences = this.context.getSharedPreferences("NotificationCount",
                Context.MODE_PRIVATE);
        // Resumes from the saved count, or 0 if none is saved. onDestroy saves 0, so a non-zero
        // value is only seen after an exit that skipped onDestroy.
        mCount = this.sharedPreferences.getInt("mCount", 0);

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final long when = System.currentTimeMillis();
        noti = new Notification(R.drawable.launcher, "", when);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // The percentage shown is mCount % 100, so 37 gives "37%".
        final CharSequence title = this.context.getString(R.string.str_uploading) + mCount % 100 + "%";

        final RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.custom_notification);
        contentView.setImageViewResource(R.id.status_icon, R.drawable.launcher);
        contentView.setTextViewText(R.id.status_text, title);
        contentView.setProgressBar(R.id.status_progress, 100, mCount, false);
        noti.contentView = contentView;
        nm.notify(STATUS_BAR_NOTIFICATION, noti);
        notificationClick(contentView);

        Log.e("mCount ", "==========" + mCount);

        // Set again here because the cancel receiver clears this static flag, and a new instance
        // must loop again.
        mRun = true;
    }

    private void notificationClick(final RemoteViews contentView) {
        Intent notiIntent1 = new Intent("AmazonUploadCancelReceiver");
        // Tapping imageButton sends a broadcast with the action "AmazonUploadCancelReceiver".
        PendingIntent pi1 = PendingIntent.getBroadcast(this.context, 0, notiIntent1, 0);
        contentView.setOnClickPendingIntent(R.id.imageButton, pi1);
    }

    private void startProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass adds 1 and sleeps about 200 ms, so 0 to 100 takes roughly 20 s. The
                // background service starts at 80. At 100 the loop ends, the saved count resets
                // and the notification is removed.
                while (mRun) {
                    if (Util.hasInternetAccess(AmazonNotificationService.this)) {
                        ++mCount;
                        SystemClock.sleep(200);
                        final CharSequence title = AmazonNotificationService.this.context
                                .getString(R.string.str_uploading)
                                + mCount % 100 + "%";

                        noti.contentView.setTextViewText(R.id.status_text, title); // will show percentage
                        // The % 100 keeps the bar within 0..99.
                        noti.contentView.setProgressBar(R.id.status_progress, 100, (mCount) % 100, false);

                        if (mCount == 80) {
                            final Intent intentService = new Intent(AmazonNotificationService.this,
                                    GalberiaBackgroundService.class);
                            startService(intentService);
                        }

                        if (mCount == 100) {
                            mRun = false;
                            AmazonNotificationService.this.sharedPreferences.edit()
                                    .putInt("mCount", 0).commit();
                            nm.cancel(STATUS_BAR_NOTIFICATION);
                            stopSelf();
                        }
                        // The count is saved on each step so a recreated service resumes from
                        // here.
                        if (mRun) {
                            AmazonNotificationService.this.sharedPreferences.edit()
                                    .putInt("mCount", mCount).commit();
                            nm.notify(STATUS_BAR_NOTIFICATION, noti);
                        }
                    } else {
                        // On losing internet, the notification is removed, the saved count is
                        // reset to 0, the service stops and the loop exits.
                        nm.cancel(STATUS_BAR_NOTIFICATION);
                        AmazonNotificationService.this.sharedPreferences = AmazonNotificationService.this.context
                                .getSharedPreferences("NotificationCount",
                                        Context.MODE_PRIVATE);
                        AmazonNotificationService.this.sharedPreferences.edit()
                                .putInt("mCount", 0)
                                .commit();
                        stopSelf();
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    public static class AmazonUploadCancelReceiver extends BroadcastReceiver {
        private void cancelNotification(final Context ctx, final int notifyId) {
            final String ns = Context.NOTIFICATION_SERVICE;
            final NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancel(notifyId);
        }

        private boolean isMyServiceRunning(final Context context, final Class<?> serviceClass) {
            final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The static flag is cleared first so any running progress loop exits at its next
            // check.
            AmazonNotificationService.mRun = false;
            cancelNotification(context, STATUS_BAR_NOTIFICATION);
            context.stopService(new Intent(context, AmazonNotificationService.class));
            if (isMyServiceRunning(context, GalberiaBackgroundService.class)) {
                context.stopService(new Intent(context, GalberiaBackgroundService.class));
            }
        }
    }

    public class MyBinder extends Binder {
        AmazonNotificationService getService() {
            return AmazonNotificationService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.e("Notification Service", "onDestroy");
        this.sharedPreferences = this.context
                .getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
        // The count is reset whenever the service is destroyed, so the next normal start begins at
        // 0.
        this.sharedPreferences.edit().putInt("mCount", 0).commit();
        super.onDestroy();
    }
}

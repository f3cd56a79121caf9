/*
 * Puts a service into the foreground with a minimal notification under the fixed id 8888. On
 * Android O and later, buildNotification registers a default-importance channel named after the
 * package and builds the notification on it; older versions get a bare Notification. The service
 * calls startAsForeground from its own onCreate, so it is foreground from the start, and it
 * removes the notification when destroyed.
 */
package com.alvirex.miotclock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import util.AppLog;

public class BootstartService extends Service {

    public static void startAsForeground(Service service) {
        service.startForeground(8888, buildNotification(service));
    }

    static Notification buildNotification(Service service) {
        NotificationManager ntManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext());

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = service.getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);

            // Without a NotificationManager no channel is created or set, and the notification is
            // built without one.
            if (ntManager != null) {
                ntManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }
            notification = builder.build();

        } else {
            notification = new Notification();
        }

        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BootstartService.startAsForeground(this);
        AppLog.e("", "BootstartService----------------------------------------onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        AppLog.e("", "BootstartService----------------------------------------onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.e("", "BootstartService----------------------------------------onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; each start only
        // logs, since going foreground already happened in onCreate.
        return START_STICKY;
    }
}

/*
 * Runs a started foreground service that calls MapManager.serviceLocation every ten seconds
 * through one self-reposting Runnable. onCreate builds the MapManager, queues the Runnable with no
 * delay and posts the ongoing notification. onDestroy removes the Runnable and the notification,
 * so the polling lasts exactly as long as the service does.
 */
package com.dorvetec.ohbike.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.dorvetec.ohbike.googlemapservice.MapManager;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.ohbike.dorvetec.R;

public class LocationService extends Service {

    private MapManager mapManager;
    /**
     * The Handler is made during field setup, so it binds to the looper of the thread that builds
     * the service, which for Android services is the main thread; serviceLocation therefore runs
     * there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first schedules the next tick 10*1000 ms ahead before any work is done, so
            // the cycle only ends when onDestroy removes the Runnable.
            handler.postDelayed(this,10*1000);
            if (mapManager!=null){
                mapManager.serviceLocation();
            }
        }
    };
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mapManager = new MapManager(null,null);
        // A delay of 0 makes the first location call happen on the next looper pass rather than
        // ten seconds later.
        handler.postDelayed(runnable,0);
        startForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the Handler would keep calling the map manager, and keep the
        // service reachable, after the service is destroyed.
        handler.removeCallbacks(runnable);
        stopForeground(true);
    }

    private void startForeground(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Notification channels exist only from API 26, where a notification must name one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_LOW;
            String channel = "2";
            NotificationChannel notificationChannel = new NotificationChannel(channel,"LocationService",importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channel);
        }

        builder.setAutoCancel(true);
        //通知栏标题
        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));

        //通知栏内容
        builder.setContentText(getApplicationContext().getString(R.string.app_name));

        Notification mNotification = builder.build();

        // Set the icon for the notification.
        mNotification.icon = R.drawable.ic_launcher;

        // This intent will be fired when the notification is clicked.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and given this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Dismiss the notification when it is clicked.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // When the user clicks on the notification, this intent will be fired.
        mNotification.contentIntent = pendingIntent;

        // The id must not be 0 for startForeground, and the notification stays posted until
        // stopForeground(true) in onDestroy.
        startForeground(1, mNotification);
    }
}

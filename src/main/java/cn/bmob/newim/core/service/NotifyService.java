/*
 * Enters the foreground with a blank low-importance notification, then stops itself within the
 * same start command. BmobIMService starts it with startForegroundService on Android O and later,
 * and that call requires the started service to call startForeground. It uses the same channel id
 * and notification id 10000 as BmobIMService, so both post into the same notification slot.
 */
package cn.bmob.newim.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.bmob.newim.util.IMLogger;

public class NotifyService extends Service {

    public NotifyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: any bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        IMLogger.debug("NotifyService -> onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IMLogger.debug("NotifyService -> onStartCommand");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "ID";
            String CHANNEL_ONE_NAME = "NAME";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this,CHANNEL_ONE_ID).build();
            startForeground(10000,notification);
        }else {
            Notification notification = new Notification();
            startForeground(10000, notification);
        }
        // stopSelf comes right after startForeground, so the service ends once this start command
        // has been handled.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        IMLogger.debug("NotifyService -> onDestroy");
        super.onDestroy();
    }
}

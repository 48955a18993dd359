/*
 * Keeps the IM SDK's background service alive: onCreate listens for the once-a-minute time tick
 * through TimeTickReceiver and installs CrashHandler for uncaught exceptions. Each start request
 * launches NotifyService, puts this service in the foreground and arms a repeating wake broadcast.
 * Clients that bind get a ConnectStub. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package cn.bmob.newim.core.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import cn.bmob.newim.core.net.CrashHandler;
import cn.bmob.newim.util.IMLogger;

/**
 *
 * @ClassName: BmobIMService
 * @Description: IM SDK 的服务
 */
public class BmobIMService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IMLogger.debug("onCreate");

        //每分钟检查一次连接状态
        IntentFilter filterTimetick = new IntentFilter(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK reaches only receivers registered at runtime, so the check can only run
        // while this service is alive.
        registerReceiver(timeTickReceiver, filterTimetick);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    /**
     * The field initializer runs during construction, so the receiver already exists when onCreate
     * registers it, and onDestroy unregisters the same object.
     */
    private TimeTickReceiver timeTickReceiver = new TimeTickReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        IMLogger.debug("onBind:" + (intent != null ? intent.toString() : ""));
        return new ConnectStub(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IMLogger.debug("onStartCommand:" + (intent != null ? intent.toString() : "," + flags + "," + startId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent notifyService=new Intent(this,NotifyService.class);
            // On Android O and later, startForegroundService obliges the started service to call
            // startForeground itself, which NotifyService does.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(notifyService);
            } else {
                startService(notifyService);
            }
        }
        startForegroundNotification();
        //每5分钟定时发送一次唤醒广播
        IMLogger.debug("sendWakeBroadcast:" + getPackageName());
        PendingIntent wakeIntent = PendingIntent.getBroadcast(this, 0, new Intent("cn.bmob.action.WAKE"), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling the matching PendingIntent first means repeated start commands leave a single
        // alarm. The first broadcast fires at once, then every 300000 ms, which is five minutes.
        alarmManager.cancel(wakeIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, wakeIntent);
        // START_STICKY has the system recreate the service after it is killed, and the intent may
        // then be null, which the log line above allows for.
        return START_STICKY;
    }

    /**
     * 开启一个空白通知
     */
    private void startForegroundNotification(){
        // A channel must exist before startForeground on O and later. Channel "ID" and
        // notification id 10000 are also used by NotifyService and ReConnectService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "ID";
            String CHANNEL_ONE_NAME = "NAME";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this,CHANNEL_ONE_ID).build();
            startForeground(10000,notification);
        }else {
            Notification notification=new Notification();
            startForeground(10000, notification);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        IMLogger.debug("onUnbind");
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMLogger.debug("onDestroy" + ", pid=" + android.os.Process.myPid());
        unregisterReceiver(timeTickReceiver);
    }

}

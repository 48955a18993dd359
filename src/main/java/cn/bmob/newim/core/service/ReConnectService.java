/*
 * Handles reconnect requests one intent at a time on the IntentService worker thread, after
 * onCreate has put the service in the foreground with the shared blank notification. Without a
 * BmobIMClient it initializes one and completes the wakeful intent at once. Otherwise it calls
 * reConnect and leaves completion to ReConnectListener. Either way, each handled intent reaches
 * ConnectChangeReceiver.completeWakefulIntent.
 */
package cn.bmob.newim.core.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectChangeReceiver;
import cn.bmob.newim.util.IMLogger;

/**
 *
 * @ClassName: ReConnectService
 * @Description: 重连服务
 */
public class ReConnectService extends IntentService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later need a notification channel before startForeground. Channel "ID" and
        // id 10000 match BmobIMService and NotifyService.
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

    public ReConnectService() {
        super("BMOB_RECONNECT_SERVICE");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        IMLogger.info("---ReConnectService--->"+"RECONNECT"+intent.toString());
        if( BmobIMClient.getInstance() == null ){
            IMLogger.info("BmobIMClient is null");
            BmobIMClient.init(getApplicationContext());
            ConnectChangeReceiver.completeWakefulIntent(intent);
        }else{
            // onHandleIntent returns before the reconnect finishes, and the intent is completed
            // later in ReConnectListener.done.
            BmobIMClient.getInstance().reConnect(new ReConnectListener(this,intent));
        }

    }
}

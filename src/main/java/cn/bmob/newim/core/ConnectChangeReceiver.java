/*
 * Reacts to four kinds of broadcast. A connectivity change, the app's RECONNECT action and a user
 * unlock each start ReConnectService through WakefulReceiver's startWakefulService, but only when
 * an active network reports available. Boot completion and the app's WAKE action instead start
 * BmobIMService if ConnectionHelper finds it not running. Null intents, null actions and any other
 * action are ignored.
 */
package cn.bmob.newim.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.core.service.ReConnectService;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.WakefulReceiver;

/**网络状态等广播的监听器
 * 检测到网络正常时，将重新启动ReConnectService这个再连接服务
 *
 */
public class ConnectChangeReceiver extends WakefulReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if((intent == null)){
            return;
        }
        String action = intent.getAction();
        if(action == null){
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=null;
        // Any exception from the lookup, including a null ConnectivityManager, leaves networkInfo
        // null, which every branch below treats as no network.
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                IMLogger.e("receive connectivity change broadcast: send reconnecting broadcast...");
                startWakefulService(context, new Intent(context, ReConnectService.class));
            }else{
                IMLogger.e("receive connectivity change broadcast："+"no network");
            }
        }else if(action.equals("cn.bmob.action.RECONNECT")){
            IMLogger.e("receive reconnect broadcast...");
            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                IMLogger.e("receive reconnect broadcast:"+"start reconnect service...");
                startWakefulService(context, new Intent(context, ReConnectService.class));
            } else {
                IMLogger.e("receive reconnect broadcast:"+"no network");
            }
        }else if(action.equals(Intent.ACTION_USER_PRESENT)){
            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                IMLogger.e("receive user present broadcast："+"send reconnecting broadcast...");
                startWakefulService(context, new Intent(context, ReConnectService.class));
            }else{
                IMLogger.e("receive user present broadcast："+"no network");
            }
        }else if(action.equals(Intent.ACTION_BOOT_COMPLETED)||action.equals("cn.bmob.action.WAKE")){//开机启动或者唤醒通知，检测service是否已经开启，没有就开启
            if(!ConnectionHelper.isServiceRunning(context)){
                IMLogger.e("receive ( boot completed | wake action ) broadcast:service has be killed，start BmobIMService....");
                Intent serviceIntent = new Intent(context, BmobIMService.class);
                // From API 26 starting a service from the background is restricted, so the
                // foreground variant is used there; older versions use startService.
                if (Build.VERSION.SDK_INT < 26) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            }else{
                IMLogger.e("receive ( boot completed | wake action ) broadcast:service is running...");
            }
        }
    }
}

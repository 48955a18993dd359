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
    public void onReceive(Context paramContext, Intent paramIntent) {
        if((paramIntent == null)){
            return;
        }
        String action = paramIntent.getAction();
        if(action == null){
            return;
        }
        ConnectivityManager localConnectivityManager = (ConnectivityManager)
                paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo localNetworkInfo=null;
        // If getActiveNetworkInfo throws, the error is printed and the info stays null, which
        // every branch below treats as no network.
        try {
            localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
                IMLogger.e("receive connectivity change broadcast: send reconnecting broadcast...");
                startWakefulService(paramContext, new Intent(paramContext, ReConnectService.class));
            }else{
                IMLogger.e("receive connectivity change broadcast："+"no network");
            }
        }else if(action.equals("cn.bmob.action.RECONNECT")){
            IMLogger.e("receive reconnect broadcast...");
            if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
                IMLogger.e("receive reconnect broadcast:"+"start reconnect service...");
                startWakefulService(paramContext, new Intent(paramContext, ReConnectService.class));
            } else {
                IMLogger.e("receive reconnect broadcast:"+"no network");
            }
        }else if(action.equals(Intent.ACTION_USER_PRESENT)){
            if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
                IMLogger.e("receive user present broadcast："+"send reconnecting broadcast...");
                startWakefulService(paramContext, new Intent(paramContext, ReConnectService.class));
            }else{
                IMLogger.e("receive user present broadcast："+"no network");
            }
        }else if(action.equals(Intent.ACTION_BOOT_COMPLETED)||action.equals("cn.bmob.action.WAKE")){//开机启动或者唤醒通知，检测service是否已经开启，没有就开启
            if(!ConnectionHelper.isServiceRunning(paramContext)){
                IMLogger.e("receive ( boot completed | wake action ) broadcast:service has be killed，start BmobIMService....");
                Intent intent = new Intent(paramContext, BmobIMService.class);
                // From API 26, background apps may not use startService. startForegroundService
                // requires the started service to call startForeground shortly afterwards.
                if (Build.VERSION.SDK_INT < 26) {
                    paramContext.startService(intent);
                } else {
                    paramContext.startForegroundService(intent);
                }
            }else{
                IMLogger.e("receive ( boot completed | wake action ) broadcast:service is running...");
            }
        }
    }
}

/*
 * Runs on each per-minute time tick delivered to BmobIMService and asks ConnectionHelper whether
 * the IM connection service is running. When it is not, it initializes BmobIMClient again with the
 * owning service's application context. Other actions are ignored.
 */
package cn.bmob.newim.core.service;

import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.WakefulReceiver;

final class TimeTickReceiver extends WakefulReceiver {


    private BmobIMService service;

    TimeTickReceiver(BmobIMService service){
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // 手动检测连接通道是否存在，如果断开了及时重连
            boolean isRunning = ConnectionHelper.isServiceRunning(context);
            IMLogger.debug("receive ACTION_TIME_TICK broadcast :" + isRunning);
            if (!isRunning) {
                BmobIMClient.init(service.getApplicationContext());
            }
        }
    }
}

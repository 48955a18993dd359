/*
 * Completion callback for BmobIMClient.reConnect. It logs success with the user id or logs the
 * error. In both cases it then passes the stored intent to
 * ConnectChangeReceiver.completeWakefulIntent, a step that ReConnectService leaves to this
 * callback.
 */
package cn.bmob.newim.core.service;

import android.content.Intent;

import cn.bmob.newim.core.ConnectChangeReceiver;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

final class ReConnectListener extends ConnectListener {
    private Intent intent;

    ReConnectListener(ReConnectService service, Intent intent){
        this.intent = intent;
    }

    @Override
    public final void done(String uid, BmobException e) {
        if(e== null){
            IMLogger.info("---ReConnectService--->"+"reConnect("+uid+")success");
        }else {
            IMLogger.error(e);
        }
        ConnectChangeReceiver.completeWakefulIntent(intent);
    }
}

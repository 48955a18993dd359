/*
 * Handles the broadcast that answers a heartbeat handshake and only logs the outcome. An intent
 * carrying an "object" extra holds a BmobException, whose error code and message are logged. An
 * intent without that extra counts as success.
 */
package cn.bmob.newim.core;

import android.content.Intent;

import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

final class HandshakeReplyReceiver extends ListenerBroadcastReceiver {

    HandshakeReplyReceiver(HeartbeatRunnable heartbeatRunnable, BmobListener1 listener) {
        super(null);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent.hasExtra("object")) {
            BmobException exception = (BmobException) intent
                    .getSerializableExtra("object");
            IMLogger.info("handshakeReply error" + exception.getErrorCode() + "," + exception.getMessage());
        } else {
            IMLogger.info("handshakeReply success");
        }
    }
}

/*
 * Runs when the client's socket closes. A clean close and an error close are logged differently.
 * Either way, the client reconnects only while autoReconnect is set, and DisconnectRunnable clears
 * that flag for a deliberate disconnect.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.callback.CompletedCallback;

final class SocketClosedCallback implements CompletedCallback {

    private BmobIMClient client;

    SocketClosedCallback(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public void onCompleted(Exception ex) {

        if (ex == null) {
            IMLogger.warn("setClosedCallback");
        } else {
            IMLogger.error(ex);
        }

        IMLogger.info("need reconnect：" + client.autoReconnect);
        if (client.autoReconnect) {
            client.reConnect(null);
        }

    }
}

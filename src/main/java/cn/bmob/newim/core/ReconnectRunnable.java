/*
 * Starts a reconnect. It first sends an explicit broadcast with the action
 * "cn.bmob.action.RECONNECT" to ConnectChangeReceiver, then calls the client's reConnect with no
 * listener.
 */
package cn.bmob.newim.core;

import android.content.Intent;

import cn.bmob.newim.util.IMLogger;

final class ReconnectRunnable implements Runnable {

    private BmobIMClient client;

    public ReconnectRunnable(BmobIMClient client) {
        this.client=client;
    }

    @Override
    public void run() {

        IMLogger.debug("ReconnectRunnable--->send reconnecting broadcast...");
        final Intent intent = new Intent(client.context, ConnectChangeReceiver.class);
        intent.setAction("cn.bmob.action.RECONNECT");
        client.context.sendBroadcast(intent);

        client.reConnect(null);
    }
}

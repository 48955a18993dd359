/*
 * Tears down the client's connection. Clearing autoReconnect first stops the socket close from
 * triggering a reconnect. The heartbeat is then cancelled and the conversation and user caches are
 * emptied.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.util.ConnectionHelper;

final class DisconnectRunnable implements Runnable {

    private BmobIMClient client;

    DisconnectRunnable(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.autoReconnect = false;
        client.closeSocket();
        ConnectionHelper.cancelHeartbeat(client.context);
        client.conversationCache.clear();
        client.userInfoCache.clear();
    }
}

package cn.bmob.newim.core;

import android.content.IntentFilter;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.net.BtpReceiveHandler;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.util.BroadcastHelper;
import cn.bmob.newim.util.IMLogger;

/**
 * Sends one handshake as a heartbeat and listens for its reply by command id.
 */
final class HeartbeatRunnable implements Runnable {

    private BmobIMClient client;

    HeartbeatRunnable(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public void run() {

        IMLogger.info("BmobIMClient-->sendHeartbeat...");

        // A pending handshake is resent instead of creating another.
        Request cmd =
                client.requestManager
                        .findByType(CommandType.HAND_SHAKE);

        if (cmd == null) {
            cmd = BmobIMClient.getInstance().requestManager
                    .newHandshake();
        }
        final HandshakeReplyReceiver receiver = new HandshakeReplyReceiver(this, null);

        // The reply broadcast's action is the command id as text, so id 7 gives the action "7".
        // The receiver is registered before the write, so that a quick reply is not missed.
        BroadcastHelper.getInstance(client.context)
                .registerReceiver(receiver, new IntentFilter(String.valueOf(cmd.getId())));

        client.socket.write(cmd.encode());
        client.socket.setDataCallback(
                new BtpReceiveHandler(client.context, client.socket));

    }
}

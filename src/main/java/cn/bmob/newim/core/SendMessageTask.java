/*
 * Sends one chat message over the client's socket. A SendMessageCommand with the next request id
 * is added to the request manager together with the listener. Its encoded bytes are written, and a
 * new BtpReceiveHandler becomes the socket's data callback to read replies.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.net.BtpReceiveHandler;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.request.SendMessageCommand;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.IMLogger;

final class SendMessageTask implements Runnable {

    private BmobIMClient client;

    private BmobIMMessage message;

    private MessageListener listener;

    SendMessageTask(BmobIMClient client, BmobIMMessage message, MessageListener listener) {

        this.client = client;
        this.message = message;
        this.listener = listener;

    }

    @Override
    public void run() {
        IMLogger.info("BmobIMClient-->sendMessage...");

        RequestManager requestManager = client.requestManager;
        // The command is added to the manager before the write, so it is already held there by the
        // time a reply can arrive.
        Request command =
                requestManager.addCommand(
                        new SendMessageCommand(requestManager.nextId(), message, listener));
        client.socket.write(command.encode());
        client.socket.setDataCallback(
                new BtpReceiveHandler(
                        client.context,
                        client.socket));
    }
}

/*
 * Wraps a caller's message listener. Any send error first passes its error code to the client's
 * reconnectOnError. The error, or null on success, is then forwarded to the wrapped listener when
 * one was given.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.listener.MessageListener;
import cn.bmob.v3.exception.BmobException;

final class MessageSendCallback extends MessageListener {

    private BmobIMClient client;
    private MessageListener messageListener;

    MessageSendCallback(BmobIMClient client, MessageListener messageListener) {
        this.client = client;
        this.messageListener = messageListener;

    }

    @Override
    public void done(BmobException e) {
        if (e != null) {
            client.reconnectOnError(e.getErrorCode());
        }

        if (messageListener != null) {
            messageListener.done(e);
        }
    }
}

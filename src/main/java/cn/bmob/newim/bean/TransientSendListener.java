/*
 * Turns a plain completion callback into the MessageSendListener callbacks for a transient
 * conversation, reporting the captured message with the error.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

/**
 * @hide1
 * 暂态会话的发送结果，不保存到本地
 */
final class TransientSendListener extends MessageListener {

    private MessageSendListener listener;
    private BmobIMMessage message;

    TransientSendListener(BmobIMConversation conversation, MessageSendListener listener, BmobIMMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void done(BmobException e) {
        // done runs before finish, so finish always comes after the result has been reported.
        listener.internalDone(message, e);
        listener.internalFinish();
    }
}

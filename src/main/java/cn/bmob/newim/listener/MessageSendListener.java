/*
 * Tracks the sending of one message: the post callbacks from OperationListener are forwarded to
 * the overridable onStart, onProgress and onFinish hooks and to the required done, which receives
 * the message and any error.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.v3.exception.BmobException;

/** 运行在主线程
 */
public abstract class MessageSendListener extends OperationListener<BmobIMMessage> implements IListener {

    public void onStart(BmobIMMessage msg) {
    }

    public void onFinish() {

    }

    public void onProgress(int value) {

    }

    public abstract void done(BmobIMMessage msg, BmobException e);

    @Override
    protected void postDone(BmobIMMessage message, BmobException e) {
        done(message, e);
    }

    @Override
    public void postStart(BmobIMMessage message) {
        onStart(message);
    }

    @Override
    public void postProgress(int value) {
        onProgress(value);
    }

    @Override
    public void postFinish() {
        onFinish();
    }
}

/*
 * Bridges an asynchronous send to a waiting thread: done stores the sent message in the shared
 * Result, then counts down the latch that thread waits on.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.OperationListener;
import cn.bmob.v3.exception.BmobException;

import java.util.concurrent.CountDownLatch;

/**
 * @hide1
 * 同步发送：保存发送结果并释放等待的线程
 */
final class SyncSendListener extends MessageSendListener {

    private OperationListener.Result<BmobIMMessage> result;
    private CountDownLatch latch;

    SyncSendListener(BmobIMConversation conversation, OperationListener.Result<BmobIMMessage> result, CountDownLatch latch) {
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void done(BmobIMMessage msg, BmobException e) {
        // Written before countDown, so the happens-before edge of the latch makes t visible to the
        // thread released from await.
        result.t = msg;
        latch.countDown();
    }
}

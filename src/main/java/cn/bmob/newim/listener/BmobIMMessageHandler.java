/*
 * Receives online and offline message events: after BmobListener2 moves delivery to the main
 * thread, post1 calls onMessageReceive and post2 calls onOfflineReceive.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;

/** 接收在线及离线消息
 */
public abstract class BmobIMMessageHandler extends BmobListener2<MessageEvent, OfflineMessageEvent> {
    public abstract void onMessageReceive(MessageEvent event);

    public abstract void onOfflineReceive(OfflineMessageEvent event);

    @Override
    protected void post2(OfflineMessageEvent e) {
        onOfflineReceive(e);
    }

    @Override
    protected void post1(MessageEvent e) {
        onMessageReceive(e);
    }
}

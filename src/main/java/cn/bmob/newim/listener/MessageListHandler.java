/*
 * Callback that receives a batch of message events for one conversation.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;

import java.util.List;

/** 单个对话消息接收器
 */
public interface MessageListHandler {

    void onMessageReceive(List<MessageEvent> list);
}

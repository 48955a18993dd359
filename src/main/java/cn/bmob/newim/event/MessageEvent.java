/*
 * Immutable carrier for one received message, its conversation and the sender's user info.
 * ChatExample prints getFromUserInfo().getUserId() and getMessage().getContent(), and passes
 * getConversation() back in to send a reply.
 */
package cn.bmob.newim.event;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;

/** 收到的一条消息，及其所在会话和发送方信息
 */
public class MessageEvent implements IMEvent {

    private BmobIMMessage message;
    private BmobIMConversation conversation;
    private BmobIMUserInfo fromUserInfo;

    public MessageEvent(BmobIMMessage message, BmobIMConversation conversation, BmobIMUserInfo fromUserInfo) {
        this.message = message;
        this.conversation = conversation;
        this.fromUserInfo = fromUserInfo;
    }

    public BmobIMMessage getMessage() {
        return message;
    }

    public BmobIMConversation getConversation() {
        return conversation;
    }

    public BmobIMUserInfo getFromUserInfo() {
        return fromUserInfo;
    }
}

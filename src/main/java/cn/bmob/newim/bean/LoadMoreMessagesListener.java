/*
 * Same forwarding as its parent, under its own type for loading earlier messages.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessagesQueryListener;

/**
 * @hide1
 * 将下拉加载到的更早消息回调给调用者
 */
final class LoadMoreMessagesListener extends LoadMessagesListener {

    LoadMoreMessagesListener(BmobIMConversation conversation, MessagesQueryListener listener) {
        super(conversation, listener);
    }
}

/*
 * Adapts a database query callback to the caller's MessagesQueryListener, forwarding the loaded
 * list and any error unchanged to internalDone.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.v3.exception.BmobException;

import java.util.List;

/**
 * @hide1
 * 将本地查询到的消息回调给调用者
 */
class LoadMessagesListener implements BmobIMDBManager.DBQueryListener {

    private MessagesQueryListener listener;

    LoadMessagesListener(BmobIMConversation conversation, MessagesQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<BmobIMMessage> list, BmobException e) {
        // listener must be non-null, or this throws NullPointerException.
        listener.internalDone(list, e);
    }
}

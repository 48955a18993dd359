/*
 * Delivers a fetched conversation, or the error that stopped it, to done; BmobListener1 takes care
 * of moving the call onto the main thread.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.exception.BmobException;

/** 监听获取会话
 */
public abstract class ConversationListener extends BmobListener1<BmobIMConversation> implements IListener {


    public abstract void done(BmobIMConversation bmobIMConversation, BmobException e);


    @Override
    protected void postDone(BmobIMConversation bmobIMConversation, BmobException e) {
        done(bmobIMConversation, e);
    }
}

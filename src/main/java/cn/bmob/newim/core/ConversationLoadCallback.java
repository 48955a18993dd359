/*
 * Receives a conversation loaded from the local database and stores it in the client's
 * conversation cache under its conversation id. When a listener was given, it then passes the
 * conversation on with a null error.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.ConversationListener;

final class ConversationLoadCallback implements BmobIMDBManager.DBQueryCallback {

    private BmobIMClient client;
    private ConversationListener listener;

    ConversationLoadCallback(BmobIMClient client, ConversationListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void done(BmobIMConversation modal) {
        client.conversationCache.put(modal.getConversationId(), modal);
        if (listener != null) {
            listener.internalDone(modal, null);
        }
    }
}

/*
 * Returns the list of messages from a query, or the failure, to done; BmobListener1 handles the
 * switch to the main thread.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class MessagesQueryListener extends BmobListener1<List<BmobIMMessage>> implements IListener {

    public abstract void done(List<BmobIMMessage> list, BmobException e);

    @Override
    protected void postDone(List<BmobIMMessage> list, BmobException e) {
        done(list, e);
    }
}

/*
 * Receives the offline messages fetched by a query as a list of MessageEvent objects, together
 * with any error, through done.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.v3.exception.BmobException;

import java.util.List;

/** 运行在主线程
 */
public abstract class OfflineMessagesQueryListener extends BmobListener1<List<MessageEvent>> implements IListener {


    public abstract void done(List<MessageEvent> list, BmobException e);


    @Override
    protected void postDone(List<MessageEvent> list, BmobException e) {
        done(list, e);
    }
}

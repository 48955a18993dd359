/*
 * Raw-typed BmobListener1 whose result object is discarded; done receives only the exception.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 运行在主线程
 */
public abstract class MessageListener extends BmobListener1 implements IListener {
    public abstract void done(BmobException e);

    @Override
    protected void postDone(Object o, BmobException e) {
        done(e);
    }
}

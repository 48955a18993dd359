/*
 * Reports whether the long-lived socket connection was set up, passing the user id and any error
 * to done.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 与服务的socket长连接建立情况
 */
public abstract class ConnectListener extends BmobListener1<String> implements IListener {



    public abstract void done(String uid, BmobException e);

    @Override
    protected void postDone(String uid, BmobException e) {
        done(uid, e);
    }
}

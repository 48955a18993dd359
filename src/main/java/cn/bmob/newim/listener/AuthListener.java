/*
 * Adapts the main-thread result callback to socket authentication: postDone passes the socket and
 * any BmobException unchanged to done.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncSocket;

/** 监听socket中的用户认证情况
 */
public abstract class AuthListener extends BmobListener1<AsyncSocket> implements IListener {
    public abstract void done(AsyncSocket socket, BmobException exception);

    @Override
    protected void postDone(AsyncSocket socket, BmobException exception) {
        done(socket, exception);
    }
}

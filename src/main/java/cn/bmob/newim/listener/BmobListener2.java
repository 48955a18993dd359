/*
 * Two-channel main-thread dispatcher: internalPost1 and internalPost2 each check the current
 * thread, then either call post1 or post2 directly or queue a Post1Runnable or Post2Runnable on
 * the main Looper.
 */
package cn.bmob.newim.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.newim.core.util.ConnectionHelper;

/** 在主线程中进行
 */
public abstract class BmobListener2<T1, T2> {
    public void internalPost1(T1 e) {
        // Off the main thread this returns before post1 has run.
        if (!ConnectionHelper.isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Post1Runnable(this, e));
        } else {
            post1(e);
        }
    }

    public void internalPost2(T2 e) {
        if (!ConnectionHelper.isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Post2Runnable(this, e));
        } else {
            post2(e);
        }
    }

    protected abstract void post1(T1 e);

    protected abstract void post2(T2 e);
}

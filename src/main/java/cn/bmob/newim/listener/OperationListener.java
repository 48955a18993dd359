/*
 * Adds start, progress and finish callbacks to BmobListener1. Each internal method checks whether
 * it is already on the main thread: if so it calls the matching post method at once, otherwise it
 * posts that call to the main looper. Overrides of postStart, postProgress and postFinish reached
 * through these methods therefore run on the main thread; the defaults do nothing.
 */
package cn.bmob.newim.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.newim.core.util.ConnectionHelper;

/** 带有开始、进度和结束回调的监听器，回调运行在主线程
 */
public abstract class OperationListener<T> extends BmobListener1<T> {

    /** 操作的结果 */
    public static class Result<T> {
        /**
         * Mutable slot a callback fills for a waiting caller; SyncSendListener writes the sent
         * message here.
         */
        public T t;
    }

    public void internalStart(T value) {
        if (!ConnectionHelper.isMainThread()) {
            // A new Handler on the main looper is made for each call; it queues the call and
            // returns at once.
            new Handler(Looper.getMainLooper()).post(new StartRunnable(this, value));
        } else {
            postStart(value);
        }
    }

    public void internalProgress(int value) {
        if (!ConnectionHelper.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new ProgressRunnable(this, value));
        } else {
            postProgress(value);
        }
    }

    public void internalFinish() {
        if (!ConnectionHelper.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    postFinish();
                }
            });
        } else {
            postFinish();
        }
    }

    public void postStart(T value) {
    }

    public void postProgress(int value) {
    }

    public void postFinish() {
    }
}

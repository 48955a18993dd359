/*
 * Delivers a typed result and an optional BmobException to a subclass's postDone. Callers use
 * internalDone from any thread, and calls made off the main thread are queued on the main Looper
 * as a DoneRunnable.
 */
package cn.bmob.newim.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.v3.exception.BmobException;

/** 运行在主线程
 */
public abstract class BmobListener1<T> {

    /**
     * Error-only path, so postDone receives a null result.
     */
    public void internalDone(BmobException exception) {
        internalDone(null, exception);
    }

    public void internalDone(T result, BmobException exception) {
        if (!ConnectionHelper.isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DoneRunnable(this, result, exception));

        } else {
            postDone(result, exception);
        }
    }

    /** 在主线程中执行，避免耗时操作
     *
     * @param result 结果
     * @param bmobException 错误异常
     */
    protected abstract void postDone(T result, BmobException bmobException);
}

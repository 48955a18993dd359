/*
 * Holds one result and exception captured off the main thread until the main Looper runs it, then
 * calls the listener's postDone; BmobListener1.internalDone creates it.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

final class DoneRunnable implements Runnable {

    @SuppressWarnings("rawtypes")
    private BmobListener1 listener;

    private Object value;
    private BmobException exception;

    @SuppressWarnings("rawtypes")
    DoneRunnable(BmobListener1 listener, Object value, BmobException exception) {
        this.listener = listener;
        this.value = value;
        this.exception = exception;
    }

    /**
     * Unchecked because value is stored as a plain Object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        listener.postDone(value, exception);
    }
}

/*
 * Queued on the main Looper by BmobListener2.internalPost2; run hands the stored value to the
 * listener's post2, unchecked because both fields are raw.
 */
package cn.bmob.newim.listener;

final class Post2Runnable implements Runnable {

    private Object value;

    @SuppressWarnings("rawtypes")
    private BmobListener2 listener;

    @SuppressWarnings("rawtypes")
    Post2Runnable(BmobListener2 listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public final void run() {
        listener.post2(value);
    }
}

/*
 * Queued on the main Looper by BmobListener2.internalPost1; run hands the stored value to the
 * listener's post1, unchecked because both fields are raw.
 */
package cn.bmob.newim.listener;

final class Post1Runnable implements Runnable {

    private Object value;

    @SuppressWarnings("rawtypes")
    private BmobListener2 listener;

    @SuppressWarnings("rawtypes")
    Post1Runnable(BmobListener2 listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public final void run() {
        listener.post1(value);
    }
}

/*
 * Holds one progress value captured at construction and hands it to the listener's postProgress
 * when run; each instance keeps its own value, so queued updates do not overwrite each other.
 */
package cn.bmob.newim.listener;

final class ProgressRunnable implements Runnable {


    @SuppressWarnings("rawtypes")
    private OperationListener listener;

    private int progress;

    @SuppressWarnings("rawtypes")
    ProgressRunnable(OperationListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        listener.postProgress(progress);
    }
}

/*
 * Defers an OperationListener.postStart call: the start value is stored at construction and passed
 * to postStart when the runnable runs.
 */
package cn.bmob.newim.listener;

final class StartRunnable implements Runnable {

    @SuppressWarnings("rawtypes")
    private OperationListener listener;

    private Object value;


    @SuppressWarnings("rawtypes")
    StartRunnable(OperationListener listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public final void run() {
        listener.postStart(value);
    }
}

/*
 * Stand-in for the cloud SDK's exception, which is not served here: an error code and a message.
 * It is Serializable (as every Exception is), so it travels in an Intent.
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The code of an error that carries no code of its own. */
    public static final int UNKNOWN = -1;

    private int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BmobException(String message) {
        this(UNKNOWN, message);
    }

    public BmobException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Static logging front to android.util.Log under a tag that starts as IMConfig.TAG and is replaced
 * by init. debug and its aliases d, c, log and logResponse write only when IMConfig.DEBUG is true;
 * info, warn, e and the error variants write every time.
 */
package cn.bmob.newim.util;

import android.util.Log;

import cn.bmob.newim.core.IMConfig;

/** SDK的日志输出
 */
public final class IMLogger {

    private static String tag = IMConfig.TAG;

    public static void init(String logTag) {
        tag = logTag;
    }

    public static void debug(String msg) {
        if (IMConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void c(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable t) {
        // String.valueOf turns a null message into "null"; t itself must be non-null.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void logException(Exception e) {
        error(e);
    }

    public static void logResponse(String response) {
        debug("response:" + response);
    }
}

/*
 * Lazily created singleton that sends broadcasts and registers or unregisters receivers through
 * the application context.
 */
package cn.bmob.newim.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** 广播的发送与注册
 */
public final class BroadcastHelper {

    private static volatile BroadcastHelper instance;

    private Context context;

    private BroadcastHelper(Context context) {
        // Keeps the application context, not the caller's, so the static singleton does not hold
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * to later calls is ignored.
     */
    public static BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}

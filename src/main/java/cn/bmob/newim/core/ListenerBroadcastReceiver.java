/*
 * One-shot receiver base: subclasses parse the intent in handleIntent. Any exception they throw is
 * wrapped in a BmobException and passed to the listener's internalDone with a null result, and the
 * receiver then unregisters itself through BroadcastHelper.
 */
package cn.bmob.newim.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.util.BroadcastHelper;
import cn.bmob.v3.exception.BmobException;

/**
 * @hide1
 * 主要是针对回调监听器listener的广播接收器
 *
 */
abstract class ListenerBroadcastReceiver extends BroadcastReceiver {

    private BmobListener1 listener;

    public ListenerBroadcastReceiver(BmobListener1 listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleIntent(intent);
        } catch (Exception e) {
            if (listener != null) listener.internalDone(null, new BmobException(e));
        } finally {
            // In finally, so the receiver unregisters after its first delivery whether handling
            // succeeded or failed.
            BroadcastHelper.getInstance(context.getApplicationContext()).unregisterReceiver(this);
        }
    }

    public abstract void handleIntent(Intent intent);

}

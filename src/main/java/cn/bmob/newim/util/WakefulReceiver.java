/*
 * Starts a service while holding a partial wake lock, keeping each lock under a numeric id written
 * into the intent. startWakefulService takes the next id, starts the service and only then
 * acquires a time-limited lock; the service later passes the same intent to completeWakefulIntent,
 * which releases and forgets that lock. Id assignment and every map access happen under the
 * wakeLocks monitor.
 */
package cn.bmob.newim.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/** 启动服务时持有唤醒锁，直到服务处理完该intent并调用{@link #completeWakefulIntent(Intent)}
 */
public abstract class WakefulReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "cn.bmob.newim.wakelockid";
    /** 唤醒锁最长持有时间，避免服务未结束时一直耗电 */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000L;

    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    /**
     * Ids start at 1, so 0 can mean that an intent carries no id.
     */
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            // When the service cannot be found, no lock is taken and null is returned, though the
            // id extra stays on the intent.
            if (component == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "bmob:" + component.flattenToShortString());
            // Not reference counted, so the single release below drops the lock however it was
            // acquired.
            wakeLock.setReferenceCounted(false);
            // The timeout releases the lock after 60 seconds even if completeWakefulIntent is
            // never called.
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            wakeLocks.put(id, wakeLock);
            return component;
        }
    }

    /**
     * 释放该intent启动服务时持有的唤醒锁，intent不是由startWakefulService发出时返回false
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            // Absent when the intent was already completed or its service never started, so a
            // second completion returns false.
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}

/*
 * Death recipient that, when the binder it watches dies, logs the event and clears the
 * BmobIMClient it was built with.
 */
package cn.bmob.newim.core;

import android.os.IBinder;

import cn.bmob.newim.util.IMLogger;

/** 死亡通知, 一般情况下为进程被杀死了
 *
 */
final class BinderDeathWatcher implements IBinder.DeathRecipient {
    private BmobIMClient client;

    BinderDeathWatcher(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void binderDied() {
        IMLogger.c("----binderDied----");
        this.client.clear();
    }
}

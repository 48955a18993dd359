/*
 * Completion-only callback: the Void result is ignored, and only the possible exception reaches
 * done.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 运行在主线程
 */
public abstract class ConversationQueryListener extends BmobListener1<Void> implements IListener {

    public abstract void done(BmobException e);

    @Override
    protected void postDone(Void aVoid, BmobException e) {
        done(e);
    }
}

/*
 * Download callback built on OperationListener<Void>: postStart, postProgress, postFinish and
 * postDone forward to onStart, onProgress, onFinish and done, and only done must be overridden.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 文件下载的监听器
 */
public abstract class FileDownloadListener extends OperationListener<Void> {

    public void onStart() {
    }

    public void onProgress(int value) {
    }

    public void onFinish() {
    }

    public abstract void done(BmobException e);


    @Override
    protected void postDone(Void aVoid, BmobException e) {
        done(e);
    }

    @Override
    public void postProgress(int value) {
        onProgress(value);
    }

    @Override
    public void postStart(Void aVoid) {
        // The base postStart runs first, then the onStart hook.
        super.postStart(aVoid);
        onStart();
    }


    @Override
    public void postFinish(){
        onFinish();
    }
}

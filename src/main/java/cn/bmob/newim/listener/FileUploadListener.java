/*
 * Upload callback: progress values go to the optional onProgress hook, and the final URL or the
 * error goes to done.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 文件上传的监听器
 */
public abstract class FileUploadListener extends OperationListener<String> {


    public void onProgress(int value) {

    }

    public abstract void done(String url, BmobException e);

    @Override
    protected void postDone(String url, BmobException e) {
        done(url, e);
    }

    @Override
    public void postProgress(int value) {
        onProgress(value);
    }
}

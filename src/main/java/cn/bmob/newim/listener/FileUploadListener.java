package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 文件上传的监听器
 */
public abstract class FileUploadListener extends OperationListener<String> {


    /**
     * Optional; defaults to no-op.
     */
    public void onProgress(int value) {

    }

    public abstract void done(String target, BmobException e);

    /**
     * The result string and error go to done unchanged.
     */
    @Override
    protected void postDone(String list, BmobException e) {
        done(list, e);
    }

    @Override
    public void postProgress(int value) {
        onProgress(value);
    }
}

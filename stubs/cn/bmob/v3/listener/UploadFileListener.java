/*
 * Stand-in for the cloud SDK's upload listener, which is not served here.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {

    public abstract void done(BmobException e);

    public void onProgress(Integer value) {
    }
}

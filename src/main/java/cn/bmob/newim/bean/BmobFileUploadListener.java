/*
 * Bridges the SDK's file-upload callback to the IM FileUploadListener: progress values are
 * forwarded unchanged, success reports the uploaded file's URL and failure reports a rebuilt
 * exception.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * @hide1
 */
final class BmobFileUploadListener extends UploadFileListener {

    private BmobIMFileMessage message;
    private FileUploadListener listener;


    BmobFileUploadListener(BmobIMFileMessage message, FileUploadListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void done(BmobException e) {
        if (e == null) {
            // The URL is read from the message's bmobFile, so that field must hold the very file
            // whose upload this listener watches.
            listener.internalDone(message.bmobFile.getFileUrl(),null);
        } else {
            listener.internalDone(new BmobException(e.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public final void onProgress(Integer value) {
        listener.internalProgress(value);

    }
}

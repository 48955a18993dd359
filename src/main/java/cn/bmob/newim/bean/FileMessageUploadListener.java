/*
 * Continues sending a file message after its upload, passing false as processSend's first
 * argument. On success the content is replaced by the uploaded URL before handing over; progress
 * values are passed straight to the send listener.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

/**
 * @hide1
 */
final class FileMessageUploadListener extends FileUploadListener {

    private BmobIMConversation conversation;
    private BmobIMMessage message;
    private String uid;
    private String localInfo;
    private MessageSendListener listener;

    FileMessageUploadListener(BmobIMConversation conversation, BmobIMMessage message, String uid, String localInfo, MessageSendListener listener) {
        this.conversation = conversation;
        this.message = message;
        this.uid = uid;
        this.localInfo = localInfo;
        this.listener = listener;

    }

    @Override
    public final void done(String url, BmobException e) {
        if (e == null) {
            message.setContent(url);
            conversation.processSend(false, uid, localInfo, message, listener);
        } else {
            // Unlike FileMessageSendUploadListener, a failed upload is persisted as UPLOAD_FAILED
            // in this user's database before the listener is told, so the message stays stored
            // with that status.
            message.setSendStatus(BmobIMSendStatus.UPLOAD_FAILED.getStatus());
            BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
            listener.internalDone(message, e);
            listener.internalFinish();
        }
    }

    @Override
    public final void onProgress(int value) {
        listener.internalProgress(value);
    }
}

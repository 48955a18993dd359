/*
 * Continues sending a file message once its file has uploaded: the uploaded URL becomes the
 * message content and the conversation's processSend takes over, with true as its first argument.
 * Upload progress goes straight to the send listener. An upload error is reported together with
 * the message and the listener is finished, with nothing written to the local database.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

/**
 * @hide1
 */
final class FileMessageSendUploadListener extends FileUploadListener {

    private BmobIMConversation conversation;
    private BmobIMMessage message;
    private String uid;
    private String localInfo;
    private MessageSendListener listener;

    FileMessageSendUploadListener(BmobIMConversation conversation, BmobIMMessage message, String uid, String localInfo, MessageSendListener listener) {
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
            conversation.processSend(true, uid, localInfo, message, listener);
        } else {
            listener.internalDone(message, e);
            listener.internalFinish();
        }
    }

    @Override
    public final void onProgress(int value) {
        listener.internalProgress(value);
    }
}

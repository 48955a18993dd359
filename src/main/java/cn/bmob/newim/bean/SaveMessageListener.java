/*
 * Finishes a send once the server has answered, persisting the outcome locally for user uid. For a
 * new send the conversation's update time is set to the message's creation time and saved first,
 * whatever the outcome. The message is then stored as SENT, or as SEND_FAILED on error, and the
 * listener gets internalDone followed by internalFinish. File messages get contentPrefix joined to
 * their content before storage.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

/**
 * @hide1
 */
final class SaveMessageListener extends MessageListener {

    private BmobIMConversation conversation;
    private BmobIMMessage message;
    private String uid;
    private String contentPrefix;//BmobIMFileMessage存数据库前content属性值前缀
    private MessageSendListener listener;
    private boolean isResend;

    SaveMessageListener(BmobIMConversation conversation, boolean isResend,
                        BmobIMMessage message,String uid,String contentPrefix,MessageSendListener listener) {
        this.conversation = conversation;
        this.isResend = isResend;
        this.message = message;
        this.uid=uid;
        this.contentPrefix=contentPrefix;
        this.listener = listener;
    }

    @Override
    public final void done(BmobException e) {
        //非重发时刷新会话的时间和顺序
        if (!isResend) {
            // Runs before the error check, so even a failed new send moves the conversation to
            // this message's time.
            conversation.updateTime = message.getCreateTime();
            BmobIMDBManager.getInstance(uid).insertOrReplaceConversation(conversation);
        }
        if (e == null) {
            //存本地
            if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {//由于BmobIMFileMessage存入本地的content字段需要带有前缀+&,因此需要特别处理
                if (!TextUtils.isEmpty(contentPrefix)) {
                    String content = contentPrefix + "&" + message.getContent();
                    message.setContent(content);
                }
            }
            IMLogger.e("save content to db:" + message.getContent());
            message.setSendStatus(BmobIMSendStatus.SENT.getStatus());
            BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
            // The creation time is saved as the "version" preference only after a successful send.
            PreferenceHelper.getInstance(uid).putLong("version", message.getCreateTime());
            listener.internalDone(message, null);
        } else {
            // A failed message is stored as SEND_FAILED only when isResend is false.
            // Otherwise nothing is written.
            if (!isResend) {
                if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {
                    if (!TextUtils.isEmpty(contentPrefix)) {
                        String content = contentPrefix + "&" + message.getContent();
                        message.setContent(content);
                    }
                }
                message.setSendStatus(BmobIMSendStatus.SEND_FAILED.getStatus());
                //存本地
                BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
            }
            listener.internalDone(message, e);
        }
        // Reached on both branches, always after internalDone.
        listener.internalFinish();
    }
}

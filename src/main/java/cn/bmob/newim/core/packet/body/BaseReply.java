/*
 * JSON key names read from server replies: creation time, sender id, message and conversation
 * types, content and extra.
 */
package cn.bmob.newim.core.packet.body;

/** 服务器返回的json消息实体
 */
public abstract class BaseReply {

    public static final String CREATE_TIME = "createTime";
    public static final String FROM_ID = "fromId";
    public static final String MSG_TYPE = "msgType";
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String CONTENT = "content";
    public static final String EXTRA = "extra";
}

/*
 * Base of JSON request bodies: holds the key names used for outgoing JSON and makes each subclass
 * encode itself through toBytes.
 */
package cn.bmob.newim.core.packet.body;

import java.io.Serializable;

/** 以json发送的消息实体
 */
public abstract class JsonBody implements Serializable {

    /**
     * Fixed version id, so Java serialization keeps accepting data written before compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public static final String USER_ID = "userId";
    public static final String PLATFORM = "platform";
    public static final String DEVICE_ID = "deviceId";
    public static final String TOKEN = "token";
    public static final String TO_ID = "toId";
    public static final String MSG_TYPE = "msgType";
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String CONTENT = "content";
    public static final String EXTRA = "extra";

    public abstract byte[] toBytes();
}

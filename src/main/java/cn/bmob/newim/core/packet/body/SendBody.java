/*
 * Turns an outgoing BmobIMMessage into the JSON payload of a send request. The payload has the
 * recipient id, message type, conversation type, content and extra, returned as UTF-8 bytes.
 * SendMessageCommand builds a new SendBody on every encode.
 */
package cn.bmob.newim.core.packet.body;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** 发送消息实体
 */
public final class SendBody extends JsonBody{
    
    private static final long serialVersionUID = 1L;

    /** 接收方userId
     */
    private String toId;
    
    /** 消息类型
     */
    private String msgType;
    
    /** 消息内容
     */
    private String content;
    
    /** 附加字段
     */
    private String extra;
    
    /** 会话类型
     */
    private int conversationType;

    /** 创建一个新的实例 SendBody. 
     * @param message 要发送的消息
     */
    public SendBody(BmobIMMessage message) {
        // The message fields are read once, here. Because SendMessageCommand constructs the body
        // inside encode(), each encode reflects the message as it stands at that moment.
        super();
        this.toId = message.getToId();
        this.msgType = message.getMsgType();
        this.content = message.getContent();
        this.extra = message.getExtra();
        this.conversationType = message.getConversationType();
    }

    @Override
    public final byte[] toBytes() {
        JSONObject object = new JSONObject();
        try {
            object.put(TO_ID, toId);
            object.put(MSG_TYPE, msgType);
            // Written as a JSON number, unlike the other fields, which are strings.
            object.put(CONVERSATION_TYPE, conversationType);
            object.put(CONTENT, content);
            // With org.json, putting a null value removes the key, so a message with no extra
            // sends no extra field at all.
            object.put(EXTRA, extra);
            IMLogger.debug("Send Json：\n" + object.toString());
        } catch (JSONException e) {
            IMLogger.logException(e);
        }
        // On a JSONException the partly filled object is still serialized and returned.
        return ConnectionHelper.stringToUtf8Bytes(object.toString());
    }
}

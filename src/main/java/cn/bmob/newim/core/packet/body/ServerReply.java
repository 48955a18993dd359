package cn.bmob.newim.core.packet.body;

import org.json.JSONException;
import org.json.JSONObject;

/** 服务器返回消息实体
 */
public final class ServerReply extends BaseReply{
    
    /** 消息发送时间
     */
    private long createTime;
    
    /** 发送方userId
     */
    private String fromId;
    
    /** 消息类型
     */
    private String msgType;
    
    /** 会话类型
     */
    private int conversationType;
    
    /** 消息内容
     */
    private String content;
    
    /** 附加字段
     */
    private String extra;

    /** 创建一个新的实例 ServerReply. 
     */
    public ServerReply(JSONObject object) throws JSONException {
        super();
        this.createTime = object.getLong(CREATE_TIME);
        this.fromId = object.getString(FROM_ID);
        this.msgType = object.getString(MSG_TYPE);
        this.conversationType = object.getInt(CONVERSATION_TYPE);
        this.content = object.getString(CONTENT);
        this.extra = object.getString(EXTRA);
    }

    /** 获取属性 createTime
     * @return createTime  
     */
    public final long getCreateTime() {
        return createTime;
    }

    
    /** 获取属性 fromId
     * @return fromId  
     */
    public final String getFromId() {
        return fromId;
    }

    
    /** 获取属性 content
     * @return content  
     */
    public final String getContent() {
        return content;
    }

    
    /** 获取属性 msgType
     * @return msgType  
     */
    public final String getMsgType() {
        return msgType;
    }

    
    /** 获取属性 extra
     * @return extra  
     */
    public final String getExtra() {
        return extra;
    }

    
    /** 获取属性 conversationType
     * @return conversationType  
     */
    public final int getConversationType() {
        return conversationType;
    }
    
}

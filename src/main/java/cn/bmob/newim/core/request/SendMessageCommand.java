/*
 * Request that sends one chat message over the socket as a SEND_MESSAGE frame. The MessageListener
 * passed to Request receives the outcome.
 */
package cn.bmob.newim.core.request;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.FramedPacket;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.packet.body.SendBody;
import cn.bmob.newim.listener.MessageListener;

import com.koushikdutta.async.ByteBufferList;

/** 发送消息的指令
 */
public final class SendMessageCommand extends Request {
    
    /** 发送的消息实体
     */
    private BmobIMMessage message;

    /** 创建一个新的实例 SendMessageCommand. 
     */
    public SendMessageCommand(short id, BmobIMMessage message, MessageListener listener) {
        super(id, CommandType.SEND_MESSAGE, listener);
        this.message = message;
    }
    
    @Override
    public final ByteBufferList encode() {
        // The payload is serialized from the message's current state on each call, not when the
        // command is created.
        return new FramedPacket(getId(), getType(), new SendBody(message).toBytes()).encode();
    }
    
}

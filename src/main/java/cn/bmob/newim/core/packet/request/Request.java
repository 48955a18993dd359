package cn.bmob.newim.core.packet.request;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.Packet;
import cn.bmob.newim.listener.IListener;

import com.koushikdutta.async.ByteBufferList;

/** 请求指令
 */
public class Request {
    
    /** 请求ID
     */
    private short id;
    
    /** 指令类型
     */
    private CommandType type;
    
    /** 指令实体类
     */
    private Packet packet;
    
    /** 请求发起api那一方由于通知业务指令的运行情况
     */
    private IListener listener;

    /** 创建一个新的实例 Request.
     */
    public Request() {
        super();
    }

    /** 创建一个新的实例 Request. 
     */
    public Request(short id, CommandType type, IListener listener) {
        super();
        this.id = id;
        this.type = type;
        this.listener = listener;
    }

    /** 编码
     */
    public ByteBufferList encode() {
        return null;
    }

    /** 获取属性 packet
     * @return packet  
     */
    public final Packet getPacket() {
        return packet;
    }

    
    /** 设置属性 packet
     * @param packet  
     */
    public final void setPacket(Packet packet) {
        this.packet = packet;
    }

    
    /** 获取属性 listener
     * @return listener  
     */
    public final IListener getListener() {
        return listener;
    }

    
    /** 获取属性 type
     * @return type  
     */
    public final CommandType getType() {
        return type;
    }

    
    /** 获取属性 id
     * @return id  
     */
    public final short getId() {
        return id;
    }
}

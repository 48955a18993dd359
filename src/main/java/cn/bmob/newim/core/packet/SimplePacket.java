/*
 * Holds a packet id and a body byte array with no framing or encoding. The getters return the
 * stored array reference itself.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;

/** 最基本的消息类
 */
public final class SimplePacket implements Packet{
    
    /** 消息ID
     */
    private short id;
    
    /** 消息实体
     */
    private byte[] body;

    
    /** 创建一个新的实例 SimplePacket.
     */
    public SimplePacket() {
        
    }


    /** 创建一个新的实例 SimplePacket. 
     */
    public SimplePacket(short id, CommandType type, byte[] body) {
        super();
        this.id = id;
        this.body = body;
    }
    
    @Override
    public final byte[] getBody() {
        return body;
    }
    
    @Override
    public final short getId() {
        return id;
    }
}

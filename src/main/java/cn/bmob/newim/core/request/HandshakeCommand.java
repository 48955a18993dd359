/*
 * Heartbeat request that encodes a HAND_SHAKE frame with a one-character body.
 */
package cn.bmob.newim.core.request;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.FramedPacket;
import cn.bmob.newim.core.packet.request.Request;

import com.koushikdutta.async.ByteBufferList;

/** 进行心跳操作的Command
 */
public final class HandshakeCommand extends Request {

    /** 创建一个新的实例 HandshakeCommand. 
     */
    public HandshakeCommand(short id) {
        // No listener is registered, so nothing is notified about a heartbeat's result.
        super(id, CommandType.HAND_SHAKE, null);
    }
    
    @Override
    public final ByteBufferList encode() {
        // "h" is a single byte in common charsets, which gives a 15-byte frame whose length field
        // reads 11.
        return new FramedPacket(getId(), getType(), "h".getBytes()).encode();
    }
}

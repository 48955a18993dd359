/*
 * Auth request for the socket connection. It keeps the user id and token and sends them in a frame
 * of type AUTH. The listener passed to Request receives the outcome.
 */
package cn.bmob.newim.core.request;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.FramedPacket;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.packet.body.AuthBody;
import cn.bmob.newim.listener.AuthListener;

import com.koushikdutta.async.ByteBufferList;

/** 进行auth操作的Command
 */
public final class AuthCommand extends Request {
    
    /** 用户ID
     */
    private String userId;
    
    /** token
     */
    private String token;

    /** 创建一个新的实例 AuthCommand. 
     */
    public AuthCommand(short id, String uid, String token, AuthListener listener) {
        super(id, CommandType.AUTH, listener);
        this.userId = uid;
        this.token = token;
    }
    
    @Override
    public final ByteBufferList encode() {
        // The AuthBody, including the device-id lookup, is rebuilt on each call. Encoding twice
        // therefore yields two separately built frames carrying the same id.
        return new FramedPacket(getId(), getType(), new AuthBody(userId, token).toBytes()).encode();
    }
    
}

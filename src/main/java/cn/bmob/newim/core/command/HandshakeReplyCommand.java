/*
 * Turns the server's handshake reply into a local broadcast whose action is the request id as a
 * string, so a receiver registered for that id learns the result. The first two body bytes hold
 * the result code. A non-success code attaches a BmobException under the extra "object", while
 * success sends the intent with no extra.
 */
package cn.bmob.newim.core.command;

import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.Packet;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.BroadcastHelper;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 处理握手返回数据包
 *
 */
public class HandshakeReplyCommand implements Command {

    private Packet packet;

    @Override
    public final short getCommandId() {
        return packet.getId();
    }

    @Override
    public final void execute(Context context, AsyncNetworkSocket socket, Request req) {
        packet = req.getPacket();
        try {
            // A body under two bytes, or any other error, is only logged, so no broadcast is sent
            // for this id.
            byte[] rawBytes = packet.getBody();
            byte[] resultBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                resultBytes[i] = rawBytes[i];
            }
            BmobException error = null;
            int code = ConnectionHelper.bytesToInt(resultBytes);
            ResponseCode rCode = ResponseCode.fromCode(code);
            if(rCode!=ResponseCode.SUCCESS){
                error = new BmobException(code, ResponseCode.describe(rCode));
            }
            //以请求id为action发送广播，出错时携带错误信息
            short id = req.getId();
            Intent intent = new Intent(String.valueOf(id));
            if (error != null) {
                intent.putExtra("object", error);
            }
            BroadcastHelper.getInstance(BmobIM.appContext).sendBroadcast(intent);//发送广播到外部

        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.error("解析handshakeReply出错：" + e);
        }
    }

}

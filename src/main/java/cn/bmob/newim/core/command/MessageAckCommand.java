/*
 * Reports the server's acknowledgement of a sent message to the MessageListener of the matching
 * request. The listener is called once per ack. It gets null when the two-byte result code is
 * SUCCESS, and a BmobException carrying the code otherwise. When the body cannot be read, for
 * example because it has fewer than two bytes, it gets ERROR_SDK_SEND_MESSAGE_ERROR. Without a
 * listener the ack is dropped silently.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.Packet;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 处理服务器消息发送响应
 *
 */
public class MessageAckCommand implements Command {
    private Packet packet;
    private MessageListener messageListener;

    @Override
    public final short getCommandId() {
        return packet.getId();
    }

    @Override
    public final void execute(Context context, AsyncNetworkSocket socket, Request req) {
        packet = req.getPacket();
        messageListener = (MessageListener) req.getListener();
        try {
            byte[] rawBytes = packet.getBody();
            //结果码
            byte[] resultBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                resultBytes[i] = rawBytes[i];
            }
            int code = ConnectionHelper.bytesToInt(resultBytes);
            ResponseCode responseCode=ResponseCode.fromCode(code);
            // The error is built only when someone listens. The early return keeps a failed ack
            // from also reaching the success call below.
            if (responseCode != ResponseCode.SUCCESS) {
                if (messageListener != null) {
                    final BmobException e = new BmobException(code, ResponseCode.describe(responseCode));
                    messageListener.internalDone(e);
                }
                return;
            }
            if(messageListener==null){//无需回调
                return;
            }
            messageListener.internalDone(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (messageListener != null) {
                final BmobException exce = new BmobException(ResponseCode.ERROR_SDK_SEND_MESSAGE_ERROR.getCode(), e.getMessage());
                messageListener.internalDone(exce);
            }
        }
    }
}

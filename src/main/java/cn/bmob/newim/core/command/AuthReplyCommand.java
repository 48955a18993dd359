/*
 * Decodes the server's reply to an auth request, whose first two body bytes form a result code. On
 * success the client sends a handshake packet, hands all later socket data to a fresh
 * BtpReceiveHandler and passes the socket to the AuthListener. On any failure the listener gets a
 * BmobException instead.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.net.BtpReceiveHandler;
import cn.bmob.newim.core.packet.Packet;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 处理服务端的auth响应指令
 *
 */
public class AuthReplyCommand implements Command {

    private Packet packet;
    private AuthListener authListener;

    @Override
    public final short getCommandId() {
        // Valid only after execute has stored the packet; BtpReceiveHandler calls it right after
        // execute returns.
        return packet.getId();
    }

    @Override
    public final void execute(Context context, AsyncNetworkSocket socket,
                              Request req) {
        packet = req.getPacket();
        authListener = (AuthListener) req.getListener();
        try {
            // A body shorter than two bytes throws inside the copy loop and is reported by the
            // catch below as ERROR_SDK_AUTH_ERROR.
            byte[] rawBytes = packet.getBody();
            //存放结果
            byte[] resultBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                resultBytes[i] = rawBytes[i];
            }
            int code = ConnectionHelper.bytesToInt(resultBytes);
            ResponseCode rCode = ResponseCode.fromCode(code);
            if (rCode == ResponseCode.SUCCESS) {
                // A handshake request already queued under HAND_SHAKE is reused; only when none is
                // found does the request manager build a new one.
                Request handshake =
                        BmobIMClient.getInstance().requestManager.findByType(CommandType.HAND_SHAKE);
                if (handshake == null) {
                    handshake = BmobIMClient.getInstance().requestManager.newHandshake();
                }

                socket.write(handshake.encode());
                // From here on each chunk read from the socket goes to this handler, which frames
                // packets and dispatches them to commands.
                BtpReceiveHandler handler = new BtpReceiveHandler(context, socket);
                socket.setDataCallback(handler);

                if (authListener != null)
                    authListener.internalDone(socket, null);

            } else {
                if (authListener != null)
                    authListener.internalDone(new BmobException(code, ResponseCode.describe(rCode)));
                IMLogger.error("服务端返回的auth指令错误码：" + code);
            }

        } catch (Exception e) {
            IMLogger.error("解析auth指令出错：" + e);
            if (authListener != null) {
                authListener.internalDone(new BmobException(ResponseCode.ERROR_SDK_AUTH_ERROR.getCode(), e.getMessage()));
            }
        }

    }

}

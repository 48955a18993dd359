/*
 * Completes the socket connect and starts authentication. On success it reuses an AUTH command
 * already held by the shared client's request manager. Failing that, it adds a new AuthCommand
 * built from the next id, the app id, the token and the auth listener. It writes the encoded
 * command and sets a BtpReceiveHandler to read the reply. A connect failure is logged and sent to
 * the auth listener as a connect-error BmobException.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.net.BtpReceiveHandler;
import cn.bmob.newim.core.request.AuthCommand;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.ConnectCallback;

final class SocketConnectCallback implements ConnectCallback {

    private String token;
    private AuthListener authListener;

    SocketConnectCallback(BmobIMClient client, String token, AuthListener authListener) {
        this.token = token;
        this.authListener = authListener;
    }

    @Override
    public void onConnectCompleted(Exception ex, AsyncSocket socket) {
        if (ex == null) {

            IMLogger.info("socket服务器连接成功，正在发送auth请求...");

            Request authCommand = BmobIMClient.instance.requestManager
                    .findByType(CommandType.AUTH);

            // Reusing an existing AUTH command keeps a second one from being queued for the same
            // connection.
            if (authCommand == null) {
                RequestManager requestManager = BmobIMClient.instance.requestManager;
                authCommand =
                        requestManager
                                .addCommand(
                                        new AuthCommand(requestManager.nextId(),
                                                BmobIMClient.instance.appId, token, authListener));
            }

            socket.write(authCommand.encode());

            // BtpReceiveHandler takes an AsyncNetworkSocket, so the AsyncSocket given to this
            // callback is cast to that type.
            socket.setDataCallback(
                    new BtpReceiveHandler(
                            BmobIMClient.instance.context,
                            (AsyncNetworkSocket) socket));
        } else {
            IMLogger.error(ex);
            authListener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), ex.getMessage()));
        }
    }
}

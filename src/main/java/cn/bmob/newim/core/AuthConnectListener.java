/*
 * Finishes the authentication step of a connect attempt. On success it hands the authenticated
 * socket to the client and starts the client's interval query for the user. On failure it closes
 * the socket and reports the error to the connect listener, or logs it when there is none.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncSocket;

final class AuthConnectListener extends AuthListener {

    private BmobIMClient client;

    private String userId;

    private ConnectListener connectListener;

    AuthConnectListener(BmobIMClient client, String userId, ConnectListener connectListener) {
        this.client = client;
        this.userId = userId;
        this.connectListener = connectListener;
    }

    @Override
    public void done(AsyncSocket socket, BmobException e) {

        if (e == null) {

            client.onConnected(userId, socket);

            client.intervalQuery(userId, connectListener);

            // Returning here keeps the failure path below from closing the socket that was just
            // handed over.
            return;
        }

        client.closeSocket();

        if (connectListener != null) {
            connectListener.internalDone(e);
        } else {
            IMLogger.error(e);
        }

    }
}

/*
 * Turns a looked-up server address into a socket connection. A successful query yields a
 * "host:port" text, which is split, has its port parsed, and is passed to the client's
 * connectSocket along with the user id and the auth listener. Every failure reaches the auth
 * listener as a connect-error BmobException: the query error, a malformed address or a parse
 * exception.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.QueryListener;
import cn.bmob.v3.exception.BmobException;

final class ConnectAddressCallback extends QueryListener {

    private BmobIMClient client;

    private String userId;

    private AuthListener authListener;

    ConnectAddressCallback(BmobIMClient client, String userId, AuthListener authListener) {
        this.client = client;
        this.userId = userId;
        this.authListener = authListener;
    }

    @Override
    public void done(String addressStr, BmobException e) {

        if (e == null) {

            try {

                // the server address comes as "host:port"
                String[] ips = addressStr.split(":");

                // An address with no colon, such as "host", splits into a single element and is
                // rejected here.
                if (ips != null && ips.length > 1) {

                    String ip = ips[0];

                    // A non-numeric port, such as "host:abc", throws NumberFormatException, which
                    // the catch below turns into a connect error.
                    int port = Integer.parseInt(ips[1]);

                    client.connectSocket(ip, port, userId, authListener);

                } else {

                    authListener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), "invalid server address: " + addressStr));

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                authListener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), ex.getMessage()));
            }

        } else {
            authListener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), e.getMessage()));
        }

    }
}

/*
 * Connection states with readable messages; the tests see CONNECTING then CONNECTED on connect,
 * and DISCONNECT after init or disConnect.
 */
package cn.bmob.newim.core;

/** 与服务器的连接状态
 */
public enum ConnectionStatus {

    DISCONNECT("disconnect"),
    CONNECTING("connecting"),
    CONNECTED("connected"),
    NETWORK_UNAVAILABLE("network is unavailable");

    private String msg;

    ConnectionStatus(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

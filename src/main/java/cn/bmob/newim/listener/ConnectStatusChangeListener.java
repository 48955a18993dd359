/*
 * Turns a BmobListener1 result into onChange calls that carry the connection status; postDone
 * drops the exception argument.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.v3.exception.BmobException;

/** 服务器的连接状态
 */
public abstract class ConnectStatusChangeListener extends BmobListener1<ConnectionStatus> {

    public abstract void onChange(ConnectionStatus status);

    @Override
    protected void postDone(ConnectionStatus status, BmobException e) {
        onChange(status);
    }
}

/*
 * Links the client to its bound IM service. On connect it stores the service interface, marks the
 * service bound, registers the connect receiver and calls init. It then starts a reconnect unless
 * a connection is already up or under way, and ties the binder's death to the client's death
 * recipient. On disconnect it clears that state and sets the status to DISCONNECT. It
 * re-initialises the client while the app's process is still running.
 */
package cn.bmob.newim.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.bmob.newim.core.aidl.IConnectStub;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.util.IMLogger;

final class ImServiceConnection implements ServiceConnection {

    private BmobIMClient client;

    ImServiceConnection(BmobIMClient client) {
        this.client = client;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {

        client.imService = IConnectStub.asInterface(binder);
        client.serviceBound = true;

        client.onImServiceCalled(0);

        client.registerConnectReceiver();

        try {
            client.imService.init();
        } catch (RemoteException e) {
            IMLogger.warn("onServiceConnected-->init error：" + e.getMessage());
            e.printStackTrace();
        }

        // The reconnect is skipped while the status is CONNECTED or CONNECTING, so binding the
        // service does not start a second connection.
        if (client.connectionStatus != ConnectionStatus.CONNECTED &&
                client.connectionStatus != ConnectionStatus.CONNECTING) {
            client.reConnect(null);
        }

        try {
            binder.linkToDeath(client.deathRecipient, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onServiceDisconnected(ComponentName className) {
        IMLogger.warn("onServiceDisconnected:" + client.connectionStatus);

        client.imService = null;
        client.serviceBound = false;
        client.setConnectStatus(ConnectionStatus.DISCONNECT);
        client.unregisterConnectReceiver();

        if (ConnectionHelper.isProcessRunning(client.context, client.context.getPackageName())) {
            BmobIMClient.init(client.context);
        }

    }
}

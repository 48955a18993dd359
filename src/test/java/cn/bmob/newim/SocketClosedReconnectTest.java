/*
 * Drops alice's socket from the server side and expects the library to reconnect by itself. It
 * should report DISCONNECT, CONNECTING and CONNECTED in exactly that order and keep alice as the
 * current user.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.listener.ConnectStatusChangeListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketClosedReconnectTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aSocketClosedByTheServerIsConnectedAgainAsTheSameUser() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        // A CopyOnWriteArrayList lets the await loop read the list while the listener appends to
        // it.
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        // The listener is set only after the first connect, so the expected list starts at the
        // drop and holds no statuses from that connect.
        BmobIM.getInstance().setOnConnectStatusChangeListener(new ConnectStatusChangeListener() {
            @Override
            public void onChange(ConnectionStatus status) {
                seen.add(status);
            }
        });

        ImHost.server.close("alice");
        ImHost.await("the reconnect", () -> seen.contains(ConnectionStatus.CONNECTED));
        assertEquals(Arrays.asList(ConnectionStatus.DISCONNECT, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), seen);
        assertEquals("alice", BmobIM.getInstance().getCurrentUid());
    }
}

/*
 * Checks BmobIM.connect in three steps. An empty uid is rejected at once with
 * IllegalArgumentException. With the server stopped, connect fails with error code 21000. After
 * the server restarts, connect succeeds: the status listener sees CONNECTING then CONNECTED, the
 * current uid becomes alice, and a heartbeat alarm is scheduled every 30 seconds.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.v3.exception.BmobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void connectAuthenticatesAtTheServedAddressAndStartsTheHeartbeat() throws Exception {
        Application app = ImHost.startWithServer();
        try {
            BmobIM.connect("", new ConnectListener() {
                @Override
                public void done(String uid, BmobException e) {
                }
            });
            fail("connect with an empty uid");
        } catch (IllegalArgumentException expected) {
        }
        // The stopped server is what makes the next connect fail.
        ImHost.server.stop();
        assertEquals(21000, ImHost.connect("alice").getErrorCode());

        ImHost.startServer();
        // The status listener is set only after the failed attempt, so seen holds only the
        // successful run.
        List<ConnectionStatus> seen = new ArrayList<>();
        BmobIM.getInstance().setOnConnectStatusChangeListener(new ConnectStatusChangeListener() {
            @Override
            public void onChange(ConnectionStatus status) {
                seen.add(status);
            }
        });
        // ImHost.connect returns the connect error, null on success.
        assertNull(ImHost.connect("alice"));
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), seen);
        assertEquals(ConnectionStatus.CONNECTED, BmobIM.getInstance().getCurrentStatus());
        assertEquals("alice", BmobIM.getInstance().getCurrentUid());
        ScheduledAlarm heartbeat = ImHost.heartbeatAlarm(app);
        assertNotNull(heartbeat);
        // Interval in milliseconds: 30 * 1000 is 30 seconds.
        assertEquals(30 * 1000L, heartbeat.interval);
    }
}

/*
 * Checks that disconnecting ends a session: after a user connects, the disconnect must remove the
 * repeating heartbeat alarm, set the status to DISCONNECT and clear the current uid.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.bmob.newim.core.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void disconnectClearsTheUserAndCancelsTheHeartbeat() throws Exception {
        Application app = ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        // A precondition: connecting must have scheduled the heartbeat alarm, or the later check
        // for its removal would prove nothing.
        assertNotNull(ImHost.heartbeatAlarm(app));

        BmobIM.getInstance().disConnect();
        // The cancellation is not checked at once; await turns the main looper until the alarm is
        // gone.
        ImHost.await("the heartbeat cancelled", () -> ImHost.heartbeatAlarm(app) == null);
        assertEquals(ConnectionStatus.DISCONNECT, BmobIM.getInstance().getCurrentStatus());
        // The uid is expected to become an empty string, not null.
        assertEquals("", BmobIM.getInstance().getCurrentUid());
    }
}

/*
 * Checks that after switching from alice to bob, a message from zoe is tied to a user row that
 * belongs to bob's data. alice first creates conversations with yan and zoe and then disconnects.
 * bob then connects and receives zoe's text through the default message handler.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void theNextUserGetsOwnRowsForTheSamePeer() throws Exception {
        ImHost.startWithServer();
        EventRecorder handler = new EventRecorder();
        BmobIM.registerDefaultMessageHandler(handler);
        assertNull(ImHost.connect("alice"));
        ImHost.chat("yan");
        ImHost.chat("zoe");
        BmobIM.getInstance().disConnect();
        // The second connect waits until the status is DISCONNECT, so bob starts from a closed
        // connection.
        ImHost.await("the disconnect", () -> BmobIM.getInstance().getCurrentStatus() == ConnectionStatus.DISCONNECT);

        assertNull(ImHost.connect("bob"));
        try (Peer zoe = new Peer("zoe")) {
            assertEquals(20000, zoe.send("bob", "txt", "hi bob", ""));
            ImHost.await("the push", () -> handler.online.size() == 1);
        }
        BmobIMUserInfo stored = BmobIM.getInstance().getUserInfo("zoe");
        assertNotNull(stored);
        // The pushed message's uKeyId must equal the id of the zoe row that getUserInfo returns
        // while bob is connected.
        assertEquals(stored.getId(), handler.online.get(0).getMessage().getUKeyId());
    }
}

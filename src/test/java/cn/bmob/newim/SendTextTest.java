/*
 * Sends texts from the connected user alice to a Peer for bob and checks three outcomes. A normal
 * text reaches bob with its sender, type and content. It reports start, done and finish in that
 * order with no error, and leaves one stored row marked SENT for bob. A whitespace-only text is
 * expected to fail with code 21004, and a text sent after disconnecting with code 21002.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMSendStatus;
import cn.bmob.newim.core.ConnectionStatus;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aTextReachesTheOtherUserAndIsStoredAsSent() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = ImHost.chat("bob");
            SendRecorder send = new SendRecorder();
            chat.sendMessage(ImHost.text("hello"), send);
            JSONObject pushed = bob.receive();
            assertEquals("alice", pushed.getString("fromId"));
            assertEquals("txt", pushed.getString("msgType"));
            assertEquals("hello", pushed.getString("content"));
            // done is recorded before finish, so waiting for finish is what lets the whole event
            // list be compared on the next line.
            ImHost.await("the send finished", () -> send.events.contains("finish"));
            assertEquals(Arrays.asList("start", "done", "finish"), send.events);
            assertNull(send.error);
            // Only the first text has been sent at this point, so exactly one stored row is
            // expected.
            List<BmobIMMessage> stored = ImHost.stored(chat);
            assertEquals(1, stored.size());
            assertEquals(BmobIMSendStatus.SENT.getStatus(), stored.get(0).getSendStatus());
            assertEquals("bob", stored.get(0).getToId());

            // sendIn blocks until done has been recorded, so error is already set when it is read
            // here.
            assertEquals(21004, new SendRecorder().sendIn(chat, ImHost.text("  ")).error.getErrorCode());
            BmobIM.getInstance().disConnect();
            ImHost.await("the disconnect", () -> BmobIM.getInstance().getCurrentStatus() == ConnectionStatus.DISCONNECT);
            assertEquals(21002, new SendRecorder().sendIn(chat, ImHost.text("late")).error.getErrorCode());
        }
    }
}

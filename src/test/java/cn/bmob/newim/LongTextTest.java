/*
 * Sends a 40,000-character text from Alice to Bob and checks that Bob's socket reads it back in
 * one piece and that the send listener finishes with no error.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMConversation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongTextTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aTextLongerThanAShortFrameArrivesWhole() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = ImHost.chat("bob");
            String text = "a".repeat(40000);
            SendRecorder send = new SendRecorder();
            // Bob must read the pushed frame before the test awaits "done"; the whole text comes
            // back as its content.
            chat.sendMessage(ImHost.text(text), send);
            assertEquals(text, bob.receive().getString("content"));
            // The listener may report later, so the test waits for its "done" event before
            // checking the error.
            ImHost.await("the send finished", () -> send.events.contains("done"));
            assertNull(send.error);
        }
    }
}

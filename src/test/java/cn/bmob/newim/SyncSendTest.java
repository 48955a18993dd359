/*
 * Calls the one-argument sendMessage, which returns the message itself, on a worker thread. It
 * then expects that message back with status SENT and bob to receive its content.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMSendStatus;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncSendTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void theBlockingSendReturnsTheSentMessageToItsWorkerThread() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = ImHost.chat("bob");
            // An AtomicReference carries the result from the worker thread to the test thread.
            AtomicReference<BmobIMMessage> sent = new AtomicReference<>();
            Thread worker = new Thread(() -> sent.set(chat.sendMessage(ImHost.text("blocking"))));
            worker.start();
            // The thread ending means sendMessage has returned, so sent holds its result after
            // this wait.
            ImHost.await("the blocking send", () -> !worker.isAlive());
            assertEquals(BmobIMSendStatus.SENT.getStatus(), sent.get().getSendStatus());
            assertEquals("blocking", bob.receive().getString("content"));
        }
    }
}

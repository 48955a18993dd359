/*
 * Checks live delivery: a message Bob sends to a connected Alice is stored unread and reaches the
 * default handler and both list handlers; after one list handler is removed, a second message
 * reaches only the others and the total unread count becomes 2.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.MessageListHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aPushedMessageIsStoredUnreadAndReachesEveryHandler() throws Exception {
        ImHost.startWithServer();
        EventRecorder handler = new EventRecorder();
        BmobIM.registerDefaultMessageHandler(handler);
        assertNull(ImHost.connect("alice"));
        BmobIM im = BmobIM.getInstance();
        List<List<MessageEvent>> first = new CopyOnWriteArrayList<>();
        List<List<MessageEvent>> second = new CopyOnWriteArrayList<>();
        // Each evaluation of a method reference makes a new object, so the one added is kept to
        // pass the same instance to remove.
        MessageListHandler removed = second::add;
        im.addMessageListHandler(first::add);
        im.addMessageListHandler(removed);

        try (Peer bob = new Peer("bob")) {
            assertEquals(20000, bob.send("alice", "txt", "hi alice", ""));
            // The handlers may fire on different looper turns, so all three counts are awaited
            // together.
            ImHost.await("the push", () -> handler.online.size() == 1 && first.size() == 1 && second.size() == 1);
            MessageEvent event = handler.online.get(0);
            BmobIMMessage message = event.getMessage();
            assertEquals("hi alice", message.getContent());
            assertEquals("bob", event.getFromUserInfo().getUserId());
            // For a private chat the conversation id is the sender's uid.
            assertEquals("bob", event.getConversation().getConversationId());
            assertEquals(BmobIMReceiveStatus.UNREAD.getStatus(), message.getReceiveStatus());
            // The list handler sees the same message, shown by its create time.
            assertEquals(message.getCreateTime(), first.get(0).get(0).getMessage().getCreateTime());
            assertEquals(1, im.getUnReadCount("bob"));

            im.removeMessageListHandler(removed);
            assertEquals(20000, bob.send("alice", "txt", "again", ""));
            ImHost.await("the second push", () -> handler.online.size() == 2 && first.size() == 2);
            // The removed handler's list stays at its one earlier batch.
            assertEquals(1, second.size());
            assertEquals(2, im.getAllUnReadCount());
        }
    }
}

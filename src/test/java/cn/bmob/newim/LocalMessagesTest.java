/*
 * Covers the local message store for a private chat. Bob sends five texts that Alice's list
 * handler collects, and the conversation is taken from the first event. The test pages backwards
 * through the messages, deletes singly and in batches, marks read in two ways, and then clears the
 * messages with and without the conversation.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalMessagesTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    /**
     * Reduces messages to their contents so that whole pages can be compared as lists.
     */
    private static List<String> contents(List<BmobIMMessage> messages) {
        List<String> contents = new ArrayList<>();
        for (BmobIMMessage m : messages) {
            contents.add(m.getContent());
        }
        return contents;
    }

    @Test
    public void storedMessagesArePagedMarkedReadDeletedAndCleared() throws Exception {
        ImHost.startWithServer();
        BmobIM.registerDefaultMessageHandler(new EventRecorder());
        assertNull(ImHost.connect("alice"));
        BmobIM im = BmobIM.getInstance();
        List<MessageEvent> received = new CopyOnWriteArrayList<>();
        // Every pushed batch is added to one flat list, so its size counts the messages received
        // so far.
        im.addMessageListHandler(list -> received.addAll(list));
        try (Peer bob = new Peer("bob")) {
            for (String content : Arrays.asList("m1", "m2", "m3", "m4", "m5")) {
                bob.send("alice", "txt", content, "");
            }
            ImHost.await("five messages", () -> received.size() == 5);
            // Wraps the stored conversation from the first event so that messages can be queried
            // and deleted in it.
            BmobIMConversation chat = BmobIMConversation.obtain(BmobIMClient.getInstance(), received.get(0).getConversation());

            // With no anchor and a limit of 3, the page holds the three newest of m1 to m5, oldest
            // first: m3, m4, m5.
            List<BmobIMMessage> newest = ImHost.page(chat, null, 3);
            assertEquals(Arrays.asList("m3", "m4", "m5"), contents(newest));
            // Reading the page has also marked Bob's messages read, so the unread count is already
            // 0.
            assertEquals(0, im.getUnReadCount("bob"));
            // Only m1 and m2 are older than m3, so a limit of 3 returns two messages.
            List<BmobIMMessage> older = ImHost.page(chat, newest.get(0), 3);
            assertEquals(Arrays.asList("m1", "m2"), contents(older));

            chat.deleteMessage(older.get(0));
            // m1 was deleted alone, and m2 and m3 go in one batch, which leaves m4 and m5.
            chat.deleteBatchMessage(Arrays.asList(older.get(1), newest.get(0)));
            assertEquals(Arrays.asList("m4", "m5"), contents(ImHost.stored(chat)));

            bob.send("alice", "txt", "m6", "");
            ImHost.await("m6", () -> received.size() == 6);
            assertEquals(1, im.getUnReadCount("bob"));
            // Marking the single new message read brings the unread count back to 0.
            chat.updateReceiveStatus(received.get(5).getMessage());
            assertEquals(0, im.getUnReadCount("bob"));
            bob.send("alice", "txt", "m7", "");
            ImHost.await("m7", () -> received.size() == 7);
            assertEquals(1, im.getUnReadCount("bob"));
            // updateLocalCache also clears the unread count, shown here by m7.
            chat.updateLocalCache();
            assertEquals(0, im.getUnReadCount("bob"));
        }

        // After the peer closes, Bob's conversation is the only one, so index 0 is it.
        BmobIMConversation chat = BmobIMConversation.obtain(BmobIMClient.getInstance(), im.loadAllConversation().get(0));
        // clearMessage() empties the messages but keeps the conversation; clearMessage(false) also
        // removes the conversation.
        chat.clearMessage();
        assertTrue(ImHost.stored(chat).isEmpty());
        assertEquals(1, im.loadAllConversation().size());
        chat.clearMessage(false);
        assertTrue(im.loadAllConversation().isEmpty());
    }
}

/*
 * Checks offline delivery: Bob and Carol send to Alice before she connects, and on connect she
 * gets one offline event grouping the three messages by sender, one list delivery, no online
 * events, and three unread messages.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.event.MessageEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void messagesSentWhileDisconnectedArriveOnConnectGroupedBySender() throws Exception {
        ImHost.startWithServer();
        EventRecorder handler = new EventRecorder();
        // Both handlers are registered before connecting, since the offline messages arrive during
        // connect.
        BmobIM.registerDefaultMessageHandler(handler);
        List<List<MessageEvent>> lists = new CopyOnWriteArrayList<>();
        BmobIM.getInstance().addMessageListHandler(lists::add);
        // Each peer is closed by the try before Alice connects, so nothing is delivered to her
        // live.
        try (Peer bob = new Peer("bob"); Peer carol = new Peer("carol")) {
            bob.send("alice", "txt", "one", "");
            carol.send("alice", "txt", "two", "");
            bob.send("alice", "txt", "three", "");
        }

        assertNull(ImHost.connect("alice"));
        // Both conditions are awaited together because the offline event and the list delivery may
        // land on different looper turns.
        ImHost.await("the offline messages", () -> handler.offline.size() == 1 && lists.size() == 1);
        assertEquals(3, handler.offline.get(0).getCount());
        Map<String, List<MessageEvent>> bySender = handler.offline.get(0).getEventMap();
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), bySender.keySet());
        // Within a sender, order is kept: Bob's "one" comes before his "three".
        assertEquals("one", bySender.get("bob").get(0).getMessage().getContent());
        assertEquals("three", bySender.get("bob").get(1).getMessage().getContent());
        assertEquals("two", bySender.get("carol").get(0).getMessage().getContent());
        // The list handler gets all three messages in a single batch.
        assertEquals(3, lists.get(0).size());
        assertEquals(0, handler.online.size());
        // All three offline messages are counted unread across conversations.
        assertEquals(3, BmobIM.getInstance().getAllUnReadCount());
    }
}

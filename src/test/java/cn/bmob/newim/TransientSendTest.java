/*
 * Opens a conversation with bob through startPrivateConversation with true as its second argument,
 * then sends a text. The text must be delivered without error while nothing is stored: no message
 * rows for bob in alice's database and no conversation in loadAllConversation.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.db.BmobIMDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransientSendTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aTransientConversationSendsWithoutStoring() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = BmobIMConversation.obtain(BmobIMClient.getInstance(),
                    BmobIM.getInstance().startPrivateConversation(new BmobIMUserInfo("bob", "Bob", null), true, null));
            SendRecorder send = new SendRecorder();
            chat.sendMessage(ImHost.text("just now"), send);
            assertEquals("just now", bob.receive().getString("content"));
            // await returns the recorder only after done, so error is read once the send has
            // reported.
            assertNull(send.await().error);
            // The count is read from alice's database, the user connected above.
            assertEquals(0, BmobIMDBManager.getInstance("alice").getMessageCount("bob"));
            assertTrue(BmobIM.getInstance().loadAllConversation().isEmpty());
        }
    }
}

/*
 * Exercises conversation storage for the connected user alice. Four conversations are created
 * through BmobIM and BmobIMClient, each reported once to the shared listener; the transient one is
 * not stored. Stored conversations come back sorted by descending update time, move when that time
 * changes, are deleted by id or by object, and are cleared all at once. A user with an empty name
 * makes startPrivateConversation return null and report error 21002.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMGroup;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.v3.exception.BmobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    private final List<BmobIMConversation> reported = new ArrayList<>();
    private final List<BmobException> errors = new ArrayList<>();
    /**
     * Splits callbacks into successes and failures, so each list can be checked on its own.
     */
    private final ConversationListener listener = new ConversationListener() {
        @Override
        public void done(BmobIMConversation conversation, BmobException e) {
            if (e == null) {
                reported.add(conversation);
            } else {
                errors.add(e);
            }
        }
    };

    @After
    public void tearDown() {
        ImHost.stop();
    }

    /**
     * Ids in the order loadAllConversation returns them, which the assertions below treat as
     * newest first.
     */
    private static List<String> stored() {
        List<String> ids = new ArrayList<>();
        for (BmobIMConversation c : BmobIM.getInstance().loadAllConversation()) {
            ids.add(c.getConversationId());
        }
        return ids;
    }

    @Test
    public void conversationsAreStoredListedNewestFirstUpdatedAndDeleted() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        BmobIM im = BmobIM.getInstance();
        BmobIMClient client = BmobIMClient.getInstance();

        BmobIMConversation bob = im.startPrivateConversation(new BmobIMUserInfo("bob", "Bob", "b.png"), listener);
        assertNotNull(bob.getId());
        assertEquals("b.png", bob.getConversationIcon());
        // The extra true argument asks for a transient conversation.
        BmobIMConversation carol = im.startPrivateConversation(new BmobIMUserInfo("carol", "Carol", null), true, listener);
        assertTrue(carol.isTransient());
        BmobIMConversation group = client.startGroupConversation(new BmobIMGroup("g1", "Friends", null, "g.png"), listener);
        assertEquals(BmobIMConversationType.GROUP.getValue(), group.getConversationType());
        // A private conversation built directly on the client, with id dave.
        BmobIMConversation dave = client.createConversation(BmobIMConversationType.PRIVATE, "dave", "Dave", null, null, false, listener);
        // Counts all four starts, the transient one included.
        assertEquals(4, reported.size());
        // the transient conversation is not stored, and starting one again finds the stored one
        assertEquals(bob.getId(), im.startPrivateConversation(new BmobIMUserInfo("bob", "Bob", "b.png"), null).getId());

        // Update times 3000, 2000 and 1000 give the order bob, g1, dave; carol never shows up
        // since it is transient.
        bob.setUpdateTime(3000);
        group.setUpdateTime(2000);
        dave.setUpdateTime(1000);
        for (BmobIMConversation c : Arrays.asList(bob, group, dave)) {
            im.updateConversation(c);
        }
        assertEquals(Arrays.asList("bob", "g1", "dave"), stored());
        // Raising dave to 4000 puts it ahead of bob's 3000.
        dave.setUpdateTime(4000);
        im.updateConversation(dave);
        assertEquals(Arrays.asList("dave", "bob", "g1"), stored());

        im.deleteConversation("g1");
        // Deletes by id for the group and by object for dave.
        im.deleteConversation(dave);
        assertEquals(Arrays.asList("bob"), stored());
        // a cleared database manager is opened again on the next request
        BmobIMDBManager.getInstance("alice").clear();
        assertEquals(Arrays.asList("bob"), stored());
        im.clearAllConversation();
        assertTrue(stored().isEmpty());

        // Empty name: no conversation is returned and the error goes to the listener.
        assertNull(im.startPrivateConversation(new BmobIMUserInfo("erin", "", null), listener));
        assertEquals(21002, errors.get(0).getErrorCode());
    }
}

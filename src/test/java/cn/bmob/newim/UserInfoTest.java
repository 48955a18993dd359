/*
 * Creates user rows for bob and carol by starting private conversations. It then checks that
 * updateUserInfo and updateBatchUserInfo change those existing rows, with bob keeping his id, and
 * that an unknown user id gives null.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMUserInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void userInfoIsUpdatedInPlaceAndReadBack() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        BmobIM im = BmobIM.getInstance();
        im.startPrivateConversation(new BmobIMUserInfo("bob", "Bob", "b.png"), null);
        im.startPrivateConversation(new BmobIMUserInfo("carol", "Carol", null), null);
        // The id is read before the update so the test can show the row is changed in place rather
        // than replaced by a new one.
        Long bobId = im.getUserInfo("bob").getId();

        im.updateUserInfo(new BmobIMUserInfo("bob", "Robert", "r.png"));
        BmobIMUserInfo bob = im.getUserInfo("bob");
        assertEquals(bobId, bob.getId());
        assertEquals("Robert", bob.getName());
        assertEquals("r.png", bob.getAvatar());

        BmobIMUserInfo carol = im.getUserInfo("carol");
        // bob and carol are objects read back from the store; both are changed and written back
        // together in one batch.
        bob.setName("Bobby");
        carol.setAvatar("c.png");
        im.updateBatchUserInfo(Arrays.asList(bob, carol));
        assertEquals("Bobby", im.getUserInfo("bob").getName());
        assertEquals("c.png", im.getUserInfo("carol").getAvatar());
        assertNull(im.getUserInfo("nobody"));
    }
}

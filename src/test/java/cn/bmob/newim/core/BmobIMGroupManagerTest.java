package cn.bmob.newim.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmobIMGroupManagerTest {

    @Test
    public void theFirstGroupAskedForIsPrimaryAndFollowsItsRenames() {
        BmobIMGroupManager g1 = BmobIMGroupManager.getInstance("g1");
        assertSame(g1, BmobIMGroupManager.getInstance(null));
        assertSame(g1, BmobIMGroupManager.getInstance(""));
        BmobIMGroupManager g2 = BmobIMGroupManager.getInstance("g2");
        assertNotSame(g1, g2);
        assertSame(g1, BmobIMGroupManager.getInstance(null));

        // renaming the primary group moves the primary id along; without newEnqueue the old id still maps to it
        g1.setGroupId("g3", false);
        assertEquals("g3", g1.getCurrentGroupId());
        assertSame(g1, BmobIMGroupManager.getInstance(null));
        assertSame(g1, BmobIMGroupManager.getInstance("g1"));
        // with newEnqueue the old id is released, and an empty id is ignored
        g2.setGroupId("g4", true);
        g2.setGroupId("", true);
        assertEquals("g4", g2.getCurrentGroupId());
        assertNotSame(g2, BmobIMGroupManager.getInstance("g2"));
        assertSame(g2, BmobIMGroupManager.getInstance("g4"));
    }
}

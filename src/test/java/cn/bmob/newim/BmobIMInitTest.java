/*
 * Checks BmobIM.init against the Bmob_APP_KEY manifest metadata. With the key removed, init must
 * throw a RuntimeException whose message starts with "Bmob_APP_KEY not defined" and leave no
 * client. With the key restored, init creates the client, binds one service connection, and the
 * client reports DISCONNECT. ImHost.stop runs after the test.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmobIMInitTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void initNeedsTheAppKeyThenCreatesTheClientAndBindsTheService() throws Exception {
        Application app = ImHost.start();
        // Edits Robolectric's mutable package info, so the removed key is what init reads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = info.applicationInfo.metaData;
        String key = metaData.getString("Bmob_APP_KEY");
        metaData.remove("Bmob_APP_KEY");
        try {
            BmobIM.init(app);
            fail("init without Bmob_APP_KEY");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Bmob_APP_KEY not defined"));
        }
        // A failed init must not leave a client behind.
        assertNull(BmobIMClient.getInstance());

        // Puts back the same key value read before removal.
        metaData.putString("Bmob_APP_KEY", key);
        BmobIM.init(app);
        assertNotNull(BmobIMClient.getInstance());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // once the service is connected, the client listens for screen unlocks, which the manifest's receiver does not
        ImHost.await("the service connection", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)));
        // init alone does not connect.
        assertEquals(ConnectionStatus.DISCONNECT, BmobIM.getInstance().getCurrentStatus());
    }
}

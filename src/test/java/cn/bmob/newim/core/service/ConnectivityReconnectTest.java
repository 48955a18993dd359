/*
 * Takes the network away while alice is connected and expects the status NETWORK_UNAVAILABLE. When
 * the network is restored, a connectivity broadcast should start ReConnectService under a held
 * wake lock. Running that service with the recorded intent should release the lock and leave alice
 * connected again.
 */
package cn.bmob.newim.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.ImHost;
import cn.bmob.newim.core.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReconnectTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void theNetworkComingBackStartsTheReconnectServiceUnderAWakeLock() throws Exception {
        Application app = ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The network info is saved so that the same one can be restored after the loss.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is cleared before the server drops the socket, so the library sees no
        // network when it reacts to the drop.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImHost.server.close("alice");
        ImHost.await("the network loss", () -> BmobIM.getInstance().getCurrentStatus() == ConnectionStatus.NETWORK_UNAVAILABLE);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued main-looper work, where the broadcast is delivered to its receivers.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = ImHost.startedService(app, ReConnectService.class);
        // The most recently created wake lock is taken as the one held for the restart.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Robolectric records startService intents without running the service, so the test builds
        // the IntentService and calls onHandleIntent itself with the same intent.
        Robolectric.buildIntentService(ReConnectService.class, start).create().get().onHandleIntent(start);
        ImHost.await("the wake lock released", () -> !wakeLock.isHeld());
        assertEquals(ConnectionStatus.CONNECTED, BmobIM.getInstance().getCurrentStatus());
        assertEquals("alice", BmobIM.getInstance().getCurrentUid());
    }
}

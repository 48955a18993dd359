/*
 * Runs HeartBeatService with the intent held by the heartbeat alarm's PendingIntent. It then waits
 * for the handshake reply to be logged and checks that the receiver for that reply has
 * unregistered itself.
 */
package cn.bmob.newim.core.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.bmob.newim.ImHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatServiceTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void theAlarmedServiceSendsAHandshakeWhoseReplyReachesItsReceiver() throws Exception {
        Application app = ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        // The saved intent is what the alarm would deliver when it fires.
        Intent alarm = shadowOf(ImHost.heartbeatAlarm(app).operation).getSavedIntent();

        // Robolectric does not run a started IntentService, so onHandleIntent is called directly
        // with the alarm's intent.
        Robolectric.buildIntentService(HeartBeatService.class, alarm).create().get().onHandleIntent(alarm);
        // The reply is polled for in the log rather than asserted at once, because it arrives
        // after onHandleIntent returns.
        ImHost.await("the handshake reply", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> "handshakeReply success".equals(log.msg)));
        // the reply's receiver unregisters itself once it has the reply
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getSimpleName().equals("HandshakeReplyReceiver")));
    }
}

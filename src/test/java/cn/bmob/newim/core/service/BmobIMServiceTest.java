/*
 * Starts the library on a Robolectric application and checks the service side. After the client
 * logs its initialization, a start command is expected to start NotifyService. It is also expected
 * to schedule a repeating alarm every 300000 ms, five minutes, whose intent has the action
 * cn.bmob.action.WAKE. If the bound service then disconnects while the app's process is not listed
 * as running, no new binding should appear until a time-tick broadcast, after which a second bound
 * connection is expected.
 */
package cn.bmob.newim.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.ImHost;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BmobIMServiceTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void theServiceIsBoundStartsItsCompanionsAndReinitsTheClientOnTimeTicks() throws Exception {
        Application app = ImHost.start();
        BmobIM.init(app);
        // Waits until this log line appears before driving the service.
        ImHost.await("ConnectStub.init", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> "ConnectStub-->Initialized".equals(log.msg)));

        ImHost.service.onStartCommand(new Intent(app, BmobIMService.class), 0, 1);
        assertNotNull(ImHost.startedService(app, NotifyService.class));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.interval == 300000L
                        && "cn.bmob.action.WAKE".equals(shadowOf(alarm.operation).getSavedIntent().getAction())));

        // the service goes away while the process is not listed as running: nothing rebinds it until a time tick
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo("other", 1, null)));
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, BmobIMService.class));
        // Calling onServiceDisconnected directly leaves the connection in Robolectric's list, so 1
        // here means no new bind happened and 2 after the tick means one did.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ImHost.await("the client bound again", () -> shadowOf(app).getBoundServiceConnections().size() == 2);
    }
}

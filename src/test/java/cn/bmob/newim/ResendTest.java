/*
 * Sends a text while the shadowed connectivity manager reports no network, checks the failure code
 * and the stored SEND_FAILED row, then restores the network and resends the same message, which
 * Bob receives and which leaves one stored row marked SENT.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMSendStatus;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResendTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void aMessageThatFailedWithoutNetworkIsStoredAsFailedAndResent() throws Exception {
        Application app = ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = ImHost.chat("bob");
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // Kept so the original network can be restored before the resend.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network the library fails the send instead of writing to the socket.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            SendRecorder failed = new SendRecorder().sendIn(chat, ImHost.text("meanwhile"));
            // The failure is reported with code 21005, and the message is still stored.
            assertEquals(21005, failed.error.getErrorCode());
            assertEquals(BmobIMSendStatus.SEND_FAILED.getStatus(), ImHost.stored(chat).get(0).getSendStatus());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            SendRecorder resent = new SendRecorder();
            chat.resendMessage(failed.message, resent);
            // Bob reads the resent text off his socket before the test awaits the listener.
            assertEquals("meanwhile", bob.receive().getString("content"));
            assertNull(resent.await().error);
            List<BmobIMMessage> stored = ImHost.stored(chat);
            // The resend updates the failed row rather than adding a second one.
            assertEquals(1, stored.size());
            assertEquals(BmobIMSendStatus.SENT.getStatus(), stored.get(0).getSendStatus());
        }
    }
}

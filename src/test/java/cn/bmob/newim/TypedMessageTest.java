/*
 * Sends a custom message type and a location message from alice to bob and reads them as bob
 * receives them. Each keeps its msgType. Their extra fields arrive as a JSON string under extra,
 * which the test parses again.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMExtraMessage;
import cn.bmob.newim.bean.BmobIMLocationMessage;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypedMessageTest {

    /** A custom message, as an app defines one. */
    public static class Greeting extends BmobIMExtraMessage {
        @Override
        public String getMsgType() {
            return "greeting";
        }
    }

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void customAndLocationMessagesCarryTheirFieldsInExtra() throws Exception {
        ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        try (Peer bob = new Peer("bob")) {
            BmobIMConversation chat = ImHost.chat("bob");
            Greeting greeting = new Greeting();
            greeting.setContent("wave");
            // The map's entry is expected back as a key of the parsed extra, next to an
            // isTransient flag that is false for a conversation from ImHost.chat.
            greeting.setExtraMap(Collections.singletonMap("mood", "happy"));
            assertNull(new SendRecorder().sendIn(chat, greeting).error);
            JSONObject pushed = bob.receive();
            assertEquals("greeting", pushed.getString("msgType"));
            JSONObject extra = new JSONObject(pushed.getString("extra"));
            assertEquals("happy", extra.getString("mood"));
            assertFalse(extra.getBoolean("isTransient"));

            // For a location, the address travels as content and the coordinates travel under
            // metaData inside extra.
            assertNull(new SendRecorder().sendIn(chat, new BmobIMLocationMessage("Main Street 1", 31.2, 121.5)).error);
            pushed = bob.receive();
            assertEquals("location", pushed.getString("msgType"));
            assertEquals("Main Street 1", pushed.getString("content"));
            JSONObject location = new JSONObject(pushed.getString("extra")).getJSONObject("metaData");
            // A delta of 0 requires the coordinates to come through the JSON round trip exactly.
            assertEquals(31.2, location.getDouble("lat"), 0);
            assertEquals(121.5, location.getDouble("lng"), 0);
        }
    }
}

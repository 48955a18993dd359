/*
 * Rebuilds typed messages through their buildFromDB factories from one row shape. It checks which
 * fields come from content and which from the JSON in extra, and how the boolean first argument
 * changes that. A row of another type must be refused.
 */
package cn.bmob.newim.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The typed messages rebuilt from a message row as the database holds it. */
@RunWith(RobolectricTestRunner.class)
public class BuildFromDBTest {

    /**
     * Every row has id 7 and 3L in the position that getCkeyId reads back. Only the type, content
     * and extra differ between cases.
     */
    private static BmobIMMessage stored(BmobIMMessageType type, String content, String extra) {
        return new BmobIMMessage(7L, "bob", "alice", type.getType(), content, extra, "bob",
                BmobIMConversationType.PRIVATE.getValue(), 1000L, 1000L,
                BmobIMSendStatus.SENT.getStatus(), BmobIMReceiveStatus.UNREAD.getStatus(), 3L, 4L);
    }

    @Test
    public void audioAndVideoRoundTheirDurationAndTakeTheContentAsRemoteUrlWhenReceived() {
        BmobIMAudioMessage audio = BmobIMAudioMessage.buildFromDB(false,
                stored(BmobIMMessageType.VOICE, "file:/voice.amr", "{\"metaData\":{\"duration\":2.5}}"));
        // A duration of 2.5 in metaData comes back as 3.0 and 12.4 comes back as 12.0, so
        // durations are rounded to a whole number with a half going up.
        assertEquals(3.0, audio.getDuration(), 0);
        // With false the content becomes the remote URL; with true, as for the video below, the
        // remote URL stays null.
        assertEquals("file:/voice.amr", audio.getRemoteUrl());
        assertEquals(Long.valueOf(7L), audio.getId());
        assertEquals(Long.valueOf(3L), audio.getCkeyId());

        BmobIMVideoMessage video = BmobIMVideoMessage.buildFromDB(true,
                stored(BmobIMMessageType.VIDEO, "file:/clip.mp4", "{\"metaData\":{\"duration\":12.4}}"));
        assertEquals(12.0, video.getDuration(), 0);
        assertNull(video.getRemoteUrl());

        // an extra without metaData leaves the duration unknown
        assertEquals(0.0, BmobIMAudioMessage.buildFromDB(false,
                stored(BmobIMMessageType.VOICE, "u", "{\"size\":1}")).getDuration(), 0);
    }

    @Test
    public void imageTellsARemoteUrlFromALocalPath() {
        // A content starting with http is the remote URL whichever the flag is.
        assertEquals("http://host/a.png", BmobIMImageMessage.buildFromDB(false,
                stored(BmobIMMessageType.IMAGE, "http://host/a.png", "")).getRemoteUrl());
        assertEquals("http://host/a.png", BmobIMImageMessage.buildFromDB(true,
                stored(BmobIMMessageType.IMAGE, "http://host/a.png", "")).getRemoteUrl());
        BmobIMImageMessage local = BmobIMImageMessage.buildFromDB(true,
                stored(BmobIMMessageType.IMAGE, "/sdcard/a.png&file:/copy.png", ""));
        assertEquals("file:////sdcard/a.png", local.getLocalPath());
        assertNull(local.getRemoteUrl());
    }

    @Test
    public void locationTakesItsAddressFromContentAndItsCoordinatesFromExtra() {
        BmobIMLocationMessage location = BmobIMLocationMessage.buildFromDB(
                stored(BmobIMMessageType.LOCATION, "Main Street 1", "{\"metaData\":{\"lat\":31.2,\"lng\":121.5}}"));
        assertEquals("Main Street 1", location.getAddress());
        assertEquals(31.2, location.getLatitude(), 0);
        assertEquals(121.5, location.getLongitude(), 0);
    }

    @Test
    public void aMessageOfAnotherTypeIsRefused() {
        try {
            // The video factory must reject a text row with a RuntimeException carrying exactly
            // the message checked below.
            BmobIMVideoMessage.buildFromDB(false, stored(BmobIMMessageType.TEXT, "hi", ""));
            fail("a text message rebuilt as video");
        } catch (RuntimeException e) {
            assertEquals("msg type is not video", e.getMessage());
        }
    }
}

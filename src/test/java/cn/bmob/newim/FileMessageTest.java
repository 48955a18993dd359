/*
 * Runs image, voice and video messages through upload, sending, offline delivery and download.
 * Alice sends files from the app's files directory, including a missing file and a folder that
 * fails to upload and is resent once a real file stands at its path. She then disconnects so that
 * Bob, on connecting, gets them as one offline event. He rebuilds each typed message from its
 * stored form and downloads the voice, first from a bad URL and then from the real one.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.bmob.newim.bean.BmobIMAudioMessage;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMImageMessage;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.bean.BmobIMSendStatus;
import cn.bmob.newim.bean.BmobIMVideoMessage;
import cn.bmob.newim.core.BmobDownloadManager;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.FileDownloadListener;
import cn.bmob.v3.exception.BmobException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    /**
     * Writes the text's bytes to a file in the app's files directory, replacing any earlier file
     * of that name.
     */
    private static File file(Application app, String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Downloads the message's file from url and returns the listener's error, null on success. */
    private static BmobException download(Application app, BmobIMMessage message, String url) {
        // The listener may be called later, so the flag and the error are held in atomics that the
        // awaiting loop reads.
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<BmobException> error = new AtomicReference<>();
        new BmobDownloadManager(app, message, new FileDownloadListener() {
            @Override
            public void done(BmobException e) {
                error.set(e);
                done.set(true);
            }
        }).execute(url);
        // Blocks, turning the main looper, until the listener has run or ten seconds pass.
        ImHost.await("the download", done::get);
        return error.get();
    }

    @Test
    public void filesAreUploadedSentRebuiltAndTheVoiceDownloaded() throws Exception {
        Application app = ImHost.startWithServer();
        assertNull(ImHost.connect("alice"));
        BmobIMConversation chat = ImHost.chat("bob");

        File photo = file(app, "photo.png", "png-bytes");
        SendRecorder image = new SendRecorder().sendIn(chat, new BmobIMImageMessage(photo));
        assertNull(image.error);
        // the sender keeps the local path before the uploaded file's URL
        assertTrue(image.message.getContent().startsWith(photo.getAbsolutePath() + "&file:"));
        // The extra field is JSON; its metaData.size must equal the file's length, here 9 bytes
        // for "png-bytes".
        assertEquals(photo.length(), new JSONObject(image.message.getExtra()).getJSONObject("metaData").getLong("size"));
        BmobIMAudioMessage voice = new BmobIMAudioMessage(file(app, "voice.amr", "voice-data"));
        // The duration set here is read back as 3.0 on Bob's side after the round trip.
        voice.setDuration(3);
        assertNull(new SendRecorder().sendIn(chat, voice).error);
        assertNull(new SendRecorder().sendIn(chat, new BmobIMVideoMessage(file(app, "clip.mp4", "mp4-bytes"))).error);
        // A path with no file fails the send with error code 21010 instead of a stored upload.
        assertEquals(21010, new SendRecorder().sendIn(chat, new BmobIMImageMessage(new File(app.getFilesDir(), "none.png"))).error.getErrorCode());

        // a folder can't be uploaded; once a file stands at that path, the resend uploads it
        File later = new File(app.getFilesDir(), "later.png");
        // A directory now stands at later.png, so the upload of this image fails.
        later.mkdirs();
        SendRecorder failed = new SendRecorder().sendIn(chat, new BmobIMImageMessage(later));
        assertEquals(BmobIMSendStatus.UPLOAD_FAILED.getStatus(), failed.message.getSendStatus());
        // The stored copy in the conversation carries the same UPLOAD_FAILED status as the
        // returned message.
        assertEquals(BmobIMSendStatus.UPLOAD_FAILED.getStatus(), ImHost.stored(chat).get(3).getSendStatus());
        // The folder must go before a file of the same name can be written in its place.
        later.delete();
        file(app, "later.png", "later-bytes");
        SendRecorder resent = new SendRecorder();
        // The failed message object itself is handed to the resend, which updates its stored row.
        chat.resendMessage(failed.message, resent);
        assertNull(resent.await().error);
        // The same stored row, still at index 3, now reads SENT.
        assertEquals(BmobIMSendStatus.SENT.getStatus(), ImHost.stored(chat).get(3).getSendStatus());

        // Alice must be fully disconnected before Bob connects on the same client, so everything
        // she sent reaches Bob as offline messages.
        BmobIM.getInstance().disConnect();
        ImHost.await("the disconnect", () -> BmobIM.getInstance().getCurrentStatus() == ConnectionStatus.DISCONNECT);
        EventRecorder handler = new EventRecorder();
        // The handler is registered before Bob connects so that the offline event on connect is
        // not missed.
        BmobIM.registerDefaultMessageHandler(handler);
        assertNull(ImHost.connect("bob"));
        ImHost.await("the files", () -> handler.offline.size() == 1);
        List<BmobIMMessage> received = new ArrayList<>();
        // The event map is keyed by sender uid, so all of Alice's messages are under "alice", in
        // the order they were sent.
        for (MessageEvent event : handler.offline.get(0).getEventMap().get("alice")) {
            received.add(event.getMessage());
        }
        // Four messages arrive: image, voice, video and the resent image; the send that failed on
        // the missing file never reached Bob.
        assertEquals(4, received.size());
        // buildFromDB(false, ...) rebuilds the typed message from the received one; its remote URL
        // is the "file:" part that followed the sender's local path.
        assertTrue(BmobIMImageMessage.buildFromDB(false, received.get(0)).getRemoteUrl().startsWith("file:"));
        assertTrue(BmobIMVideoMessage.buildFromDB(false, received.get(2)).getRemoteUrl().startsWith("file:"));
        assertEquals(BmobIMMessageType.IMAGE.getType(), received.get(3).getMsgType());
        BmobIMAudioMessage audio = BmobIMAudioMessage.buildFromDB(false, received.get(1));
        assertEquals(3.0, audio.getDuration(), 0);

        // a failed download leaves no file that passes for the voice
        assertNotNull(download(app, audio, audio.getRemoteUrl() + ".gone"));
        // After that failed download, no file may pass for the voice.
        assertFalse(BmobDownloadManager.isAudioExist("bob", audio));
        assertNull(download(app, audio, audio.getRemoteUrl()));
        // A successful download sets the receive status to DOWNLOADED and makes the content the
        // local path the manager chose.
        assertEquals(BmobIMReceiveStatus.DOWNLOADED.getStatus(), audio.getReceiveStatus());
        assertEquals(BmobDownloadManager.getDownLoadFilePath(audio), audio.getContent());
        // The downloaded bytes must match the "voice-data" Alice recorded.
        assertEquals("voice-data", new String(Files.readAllBytes(new File(audio.getContent()).toPath())));
        assertTrue(BmobDownloadManager.isAudioExist("bob", audio));
    }
}

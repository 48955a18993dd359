/*
 * Feeds encoded reply frames to a BtpReceiveHandler in pieces cut inside the length, the rest of
 * the header and the body. Each frame must still reach the listener of the pending request whose
 * id it carries, in order. A frame of no known command must be skipped without losing the frames
 * after it. Requests are queued in the client's RequestManager, replies are built with
 * FramedPacket, and bytes go straight into onDataAvailable, so no server sends anything.
 */
package cn.bmob.newim.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.ImHost;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.FramedPacket;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.request.SendMessageCommand;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BtpReceiveHandlerTest {

    @After
    public void tearDown() {
        ImHost.stop();
    }

    @Test
    public void framesSplitAnywhereReachTheRequestsTheyAnswer() throws Exception {
        Application app = ImHost.start();
        BmobIM.init(app);
        // The handler is built on a live socket. This ServerSocket only listens on a free loopback
        // port so that connectSocket can complete, and nothing is read from or written to it.
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AtomicReference<AsyncNetworkSocket> socket = new AtomicReference<>();
        AsyncServer.getDefault().connectSocket("127.0.0.1", peer.getLocalPort(),
                (ex, s) -> socket.set((AsyncNetworkSocket) s));
        ImHost.await("the socket", () -> socket.get() != null);

        RequestManager requests = BmobIMClient.getInstance().requestManager;
        List<BmobException> results = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void done(BmobException e) {
                results.add(e);
            }
        };
        // Both requests are added before any bytes arrive, so each reply finds a pending request
        // with its id.
        Request sent = requests.addCommand(new SendMessageCommand(requests.nextId(), new BmobIMMessage(), listener));
        Request refused = requests.addCommand(new SendMessageCommand(requests.nextId(), new BmobIMMessage(), listener));
        // The two body bytes are the reply code, high byte first. 0x4E20 is 20000, which the test
        // expects as a null error. 0x4EEB is 19968 + 235 = 20203, the code expected for the second
        // request.
        byte[] ok = new FramedPacket(sent.getId(), CommandType.MESSAGE_REPLY, new byte[]{0x4E, 0x20}).encode().getAllByteArray();
        byte[] error = new FramedPacket(refused.getId(), CommandType.MESSAGE_REPLY, new byte[]{0x4E, (byte) 0xEB}).encode().getAllByteArray();

        // the first frame's length is split after 3 bytes, the second frame's body after 6 bytes
        byte[] middle = new byte[ok.length - 3 + 6];
        // middle holds the first frame without its first 3 bytes, followed by the first 6 bytes of
        // the second frame. The three calls below therefore deliver 3 bytes, then ok.length - 3 +
        // 6 bytes, then the rest of the second frame.
        System.arraycopy(ok, 3, middle, 0, ok.length - 3);
        System.arraycopy(error, 0, middle, ok.length - 3, 6);
        BtpReceiveHandler handler = new BtpReceiveHandler(app, socket.get());
        handler.onDataAvailable(socket.get(), new ByteBufferList(Arrays.copyOf(ok, 3)));
        handler.onDataAvailable(socket.get(), new ByteBufferList(middle));
        handler.onDataAvailable(socket.get(), new ByteBufferList(Arrays.copyOfRange(error, 6, error.length)));

        // Results are read right after the calls without waiting, so the test expects the
        // listeners to run within onDataAvailable.
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertEquals(20203, results.get(1).getErrorCode());
        // An answered request is expected to be gone from the manager.
        assertNull(requests.findById(sent.getId()));

        // headers split after 1 and 2 bytes, a frame of no known command after a partial one,
        // and a reply code that no constant names
        Request unknownCode = requests.addCommand(new SendMessageCommand(requests.nextId(), new BmobIMMessage(), listener));
        Request after = requests.addCommand(new SendMessageCommand(requests.nextId(), new BmobIMMessage(), listener));
        Request last = requests.addCommand(new SendMessageCommand(requests.nextId(), new BmobIMMessage(), listener));
        // 0x4E21 is 20001, a code that no constant names, and it is expected to be passed on as
        // the error code.
        byte[] coded = new FramedPacket(unknownCode.getId(), CommandType.MESSAGE_REPLY, new byte[]{0x4E, 0x21}).encode().getAllByteArray();
        // Sequence 999 matches no pending request, and the frame carries CommandType.NULL; it must
        // add no result.
        byte[] noCommand = new FramedPacket((short) 999, CommandType.NULL, new byte[]{1}).encode().getAllByteArray();
        byte[] next = new FramedPacket(after.getId(), CommandType.MESSAGE_REPLY, new byte[]{0x4E, 0x20}).encode().getAllByteArray();
        byte[] lastReply = new FramedPacket(last.getId(), CommandType.MESSAGE_REPLY, new byte[]{0x4E, 0x20}).encode().getAllByteArray();
        byte[] stream = join(coded, noCommand, next, lastReply);
        int fourth = coded.length + noCommand.length + next.length;
        // 1 header byte; the rest and 2 header bytes; the rest, the next frame whole and 1 header
        // byte; 1 more header byte; the rest
        int[] cuts = {0, 1, coded.length + 2, fourth + 1, fourth + 2, stream.length};
        // The cuts give five slices. [0, 1) is one header byte of coded, and [1, coded.length + 2)
        // is the rest of coded plus two header bytes of noCommand. The third slice runs up to
        // fourth + 1: the rest of noCommand, all of next and one byte of lastReply. Then comes one
        // more byte, then the rest.
        for (int i = 1; i < cuts.length; i++) {
            handler.onDataAvailable(socket.get(), new ByteBufferList(Arrays.copyOfRange(stream, cuts[i - 1], cuts[i])));
        }
        // The two earlier results plus three from this stream: coded, next and lastReply, with
        // nothing from noCommand.
        assertEquals(5, results.size());
        assertEquals(20001, results.get(2).getErrorCode());
        assertNull(results.get(3));
        assertNull(results.get(4));
        socket.get().close();
        peer.close();
    }

    /**
     * Concatenates the frames into one byte stream in the order given.
     */
    private static byte[] join(byte[]... frames) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            all.writeBytes(frame);
        }
        return all.toByteArray();
    }
}

/*
 * Acts as a second chat user against the test IM server over a plain socket. The constructor asks
 * the server's HTTP endpoint for the socket address, connects, and authenticates with the user
 * name as token. Each request writes one framed packet and then reads frames until the reply
 * comes, queuing any pushed messages met on the way for receive() to return later. All reads share
 * one stream, so calls must come from one thread.
 */
package cn.bmob.newim;

import static org.junit.Assert.assertEquals;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.FramedPacket;
import cn.bmob.newim.core.packet.body.JsonBody;
import cn.bmob.newim.core.request.RequestManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONObject;

/**
 * A second user, played by the test over its own socket to the IM server stand-in, in the frames
 * that FramedPacket writes.
 */
public final class Peer implements Closeable {

    /**
     * Holds a ten-second read timeout, so a missing frame throws instead of hanging the test.
     */
    private final Socket socket;
    private final DataInputStream in;
    private final Queue<JSONObject> pushed = new ArrayDeque<>();
    /**
     * Incremented before each request, so the first packet carries 1; as a short it wraps past
     * 32767.
     */
    private short sequence;

    public Peer(String user) throws Exception {
        JSONObject address;
        // The host property is the one ImHost sets to the server, and the key query names the
        // user.
        try (InputStream response = new URL(System.getProperty(RequestManager.HOST_PROPERTY)
                + "/getServer?key=" + user).openStream()) {
            address = new JSONObject(new String(response.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The "server" value is "host:port"; splitting on the colon gives the two parts for the
        // socket.
        String[] server = address.getString("server").split(":");
        socket = new Socket(server[0], Integer.parseInt(server[1]));
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        // Authentication must answer with reply code 20000, or the peer is never built.
        assertEquals(20000, request(CommandType.AUTH, new JSONObject().put(JsonBody.USER_ID, "test-app-key")
                .put(JsonBody.PLATFORM, "test").put(JsonBody.DEVICE_ID, "peer").put(JsonBody.TOKEN, user)));
    }

    /** Sends a message as this user and returns the server's reply code. */
    public int send(String toId, String msgType, String content, String extra) throws Exception {
        // The conversation type is fixed at 1 for every send from this peer.
        return request(CommandType.SEND_MESSAGE, new JSONObject().put(JsonBody.TO_ID, toId)
                .put(JsonBody.MSG_TYPE, msgType).put(JsonBody.CONVERSATION_TYPE, 1)
                .put(JsonBody.CONTENT, content).put(JsonBody.EXTRA, extra));
    }

    /** The next message pushed to this user. */
    public JSONObject receive() throws Exception {
        // Frames are read until a push is queued; replies read here are dropped.
        while (pushed.isEmpty()) {
            readFrame();
        }
        return pushed.remove();
    }

    private int request(CommandType type, JSONObject body) throws Exception {
        // The body is UTF-8 JSON wrapped in the same frame encoding the library uses.
        socket.getOutputStream().write(new FramedPacket(++sequence, type,
                body.toString().getBytes(StandardCharsets.UTF_8)).encode().getAllByteArray());
        // Pushes that arrive before the reply are queued, not lost, and the loop goes on until a
        // reply body turns up.
        while (true) {
            byte[] reply = readFrame();
            if (reply != null) {
                // The reply code is the first two body bytes, big-endian; masking with 0xFF stops
                // sign extension, so 0x4E, 0x20 gives (78 << 8) | 32 = 20000.
                return ((reply[0] & 0xFF) << 8) | (reply[1] & 0xFF);
            }
        }
    }

    /** Reads one frame: a pushed message is queued and gives null, the reply to the one request gives its body. */
    private byte[] readFrame() throws Exception {
        // The length covers the ten header bytes after it plus the body, so a length of 15 means a
        // 5-byte body.
        int length = in.readInt();
        // The short and the last int of the header are read only to skip them.
        in.readShort();
        int command = in.readInt();
        in.readInt();
        byte[] body = new byte[length - 10];
        in.readFully(body);
        // Only the receive-message command is treated as a push; any other command is taken as the
        // reply.
        if (command == CommandType.RECEIVE_MESSAGE.getValue()) {
            pushed.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            return null;
        }
        return body;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}

/*
 * Stand-in for the IM server, which can't be had here. It serves what the library's
 * RequestManager, ServerAddressCallback, OfflineMessagesCallback and reply commands expect:
 *   HTTP GET /getServer?key=K          -> {"ok":"yes","server":"127.0.0.1:<tcp port>","handshakeTime":30}
 *   HTTP GET /getOfflineMsg?id=&appKey=&version=  -> {"results":[messages kept for id, created after version]}
 *   TCP frames as FramedPacket writes them (4-byte length, 2-byte version, 4-byte command,
 *   4-byte sequence, body): AUTH, HANDSHAKE and SEND_MESSAGE are answered with their reply
 *   command and a 2-byte code; a sent message goes to its recipient as RECEIVE_MESSAGE, or is
 *   kept for it while it has no open connection.
 * Run on its own: mvn -q compile exec:java -Dexec.mainClass=imserver.ImServer -Dexec.classpathScope=compile -Dexec.args=PORT
 */
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImServer {

    static final int AUTH = 0x7, AUTH_REPLY = 0x8, HANDSHAKE = 0x9, HANDSHAKE_REPLY = 0xA,
            SEND_MESSAGE = 0xB, MESSAGE_REPLY = 0xC, RECEIVE_MESSAGE = 0xD;
    static final int SUCCESS = 20000, ERROR_SEND_MESSAGE_PARAMS = 20203, ERROR_AUTH_INIT = 20302,
            ERROR_AUTH_PARAMS_NULL = 20304;
    /** Heartbeat interval handed to clients, in seconds. */
    static final int HANDSHAKE_SECONDS = 30;

    private final HttpServer http;
    private final ServerSocket tcp;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** The open connection of each authenticated user. */
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    /** Messages kept for users who had no open connection, in arrival order. */
    private final List<Kept> kept = new ArrayList<>();
    private long lastCreateTime;
    private volatile boolean running = true;

    private static final class Kept {
        final String toId;
        final JSONObject message;

        Kept(String toId, JSONObject message) {
            this.toId = toId;
            this.message = message;
        }
    }

    /** Starts both servers on 127.0.0.1; port 0 takes a free HTTP port. */
    public ImServer(int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.setExecutor(pool);
        http.createContext("/getServer", this::getServer);
        http.createContext("/getOfflineMsg", this::getOfflineMessages);
        http.start();
        pool.execute(this::accept);
    }

    /** The address that the library's host setting takes. */
    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Closes the open connection of a user, as a server that drops a client does. */
    public void close(String userId) {
        Connection connection = online.remove(userId);
        if (connection != null) {
            connection.close();
        }
    }

    public void stop() {
        running = false;
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : online.values()) {
            connection.close();
        }
        pool.shutdownNow();
    }

    private void getServer(HttpExchange exchange) throws IOException {
        String key = query(exchange).get("key");
        JSONObject reply = new JSONObject();
        try {
            if (key == null || key.isEmpty()) {
                reply.put("ok", "no").put("msg", "key is missing");
            } else {
                reply.put("ok", "yes").put("server", "127.0.0.1:" + tcp.getLocalPort())
                        .put("handshakeTime", HANDSHAKE_SECONDS);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        respond(exchange, 200, reply.toString());
    }

    private void getOfflineMessages(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String id = query.get("id");
        String appKey = query.get("appKey");
        if (id == null || id.isEmpty() || appKey == null || appKey.isEmpty()) {
            respond(exchange, 400, "id and appKey are required");
            return;
        }
        long version;
        try {
            version = Long.parseLong(query.getOrDefault("version", "0"));
        } catch (NumberFormatException e) {
            respond(exchange, 400, "version is not a number");
            return;
        }
        JSONArray results = new JSONArray();
        synchronized (kept) {
            for (Kept k : kept) {
                if (k.toId.equals(id) && k.message.optLong("createTime") > version) {
                    results.put(k.message);
                }
            }
        }
        try {
            respond(exchange, 200, new JSONObject().put("results", results).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = tcp.accept();
                pool.execute(new Connection(socket)::serve);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A stamp later than every earlier one, so that no two messages share a createTime. */
    private synchronized long stamp() {
        lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
        return lastCreateTime;
    }

    private final class Connection {
        private final Socket socket;
        private final DataOutputStream out;
        private String userId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            // buffered, so that each frame leaves in one write
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void serve() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readInt();
                    in.readShort(); // version
                    int command = in.readInt();
                    int sequence = in.readInt();
                    byte[] body = new byte[length - 10];
                    in.readFully(body);
                    handle(command, sequence, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException e) {
                // the client went away or sent what is not a frame: drop the connection
            } finally {
                if (userId != null) {
                    online.remove(userId, this);
                }
                close();
            }
        }

        private void handle(int command, int sequence, String body) throws IOException, JSONException {
            if (command == AUTH) {
                JSONObject auth = new JSONObject(body);
                String appKey = auth.optString("userId");
                String user = auth.optString("token");
                if (appKey.isEmpty() || user.isEmpty() || auth.optString("platform").isEmpty()
                        || auth.optString("deviceId").isEmpty()) {
                    reply(AUTH_REPLY, sequence, ERROR_AUTH_PARAMS_NULL);
                    return;
                }
                userId = user;
                Connection previous = online.put(user, this);
                if (previous != null && previous != this) {
                    previous.close();
                }
                reply(AUTH_REPLY, sequence, SUCCESS);
            } else if (command == HANDSHAKE) {
                reply(HANDSHAKE_REPLY, sequence, SUCCESS);
            } else if (command == SEND_MESSAGE) {
                if (userId == null) {
                    reply(MESSAGE_REPLY, sequence, ERROR_AUTH_INIT);
                    return;
                }
                JSONObject send = new JSONObject(body);
                String toId = send.optString("toId");
                String msgType = send.optString("msgType");
                if (toId.isEmpty() || msgType.isEmpty()) {
                    reply(MESSAGE_REPLY, sequence, ERROR_SEND_MESSAGE_PARAMS);
                    return;
                }
                JSONObject message = new JSONObject()
                        .put("createTime", stamp())
                        .put("fromId", userId)
                        .put("msgType", msgType)
                        .put("conversationType", send.optInt("conversationType"))
                        .put("content", send.optString("content"))
                        .put("extra", send.optString("extra"));
                reply(MESSAGE_REPLY, sequence, SUCCESS);
                deliver(toId, message);
            }
        }

        private void reply(int command, int sequence, int code) throws IOException {
            write(command, sequence, new byte[]{(byte) (code >> 8), (byte) code});
        }

        void write(int command, int sequence, byte[] body) throws IOException {
            synchronized (out) {
                out.writeInt(10 + body.length);
                out.writeShort(1);
                out.writeInt(command);
                out.writeInt(sequence);
                out.write(body);
                out.flush();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Pushes the message to its recipient, or keeps it while the recipient is not connected. */
    private void deliver(String toId, JSONObject message) {
        Connection recipient = online.get(toId);
        if (recipient != null) {
            try {
                recipient.write(RECEIVE_MESSAGE, 0,
                        message.toString().getBytes(StandardCharsets.UTF_8));
                return;
            } catch (IOException e) {
                online.remove(toId, recipient);
            }
        }
        synchronized (kept) {
            kept.add(new Kept(toId, message));
        }
    }

    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("IM server stand-in on " + server.getHost()
                + " (start the app with -Dbmob.im.host=" + server.getHost() + ")");
        Thread.currentThread().join();
    }
}

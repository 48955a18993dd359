/*
 * Runs a two-user chat end to end against a local ImServer inside Robolectric. The test first sets
 * up the host side: a child process renamed to the package supplies the pid, and the service's
 * binder is registered for bindService. After init, a default handler appends every online or
 * offline message event to received. Then alice connects, messages bob and disconnects; bob
 * connects, waits for one event, replies on its conversation and disconnects; alice connects and
 * waits for the second event. connect, send and disconnect each block in await, which turns the
 * main looper until a callback flag or status changes.
 */
package cn.bmob.newim.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMSendStatus;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

import imserver.ImServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The library's example: two users chat through the IM server stand-in, in an app hosted by
 * Robolectric (its manifest, src/test/AndroidManifest.xml, carries Bmob_APP_KEY).
 * Run it with: mvn -B -q test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    /** What the app's default handler received, online or offline. */
    private final List<MessageEvent> received = new CopyOnWriteArrayList<>();

    @Test
    public void chat() throws Exception {
        ImServer server = new ImServer(0);
        // Publishes the server's host under RequestManager.HOST_PROPERTY before init and before
        // any connect below.
        System.setProperty(RequestManager.HOST_PROPERTY, server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: a main process named after the package, and the bound service
        Process mainProcess = new ProcessBuilder("bash", "-c", "exec -a " + app.getPackageName() + " cat").start();
        // exec -a renames the process only once bash has started, so this polls every 10 ms until
        // the child's /proc command line begins with the package name; without the wait the pid
        // could still show bash.
        while (!new String(Files.readAllBytes(Paths.get("/proc/" + mainProcess.pid() + "/cmdline"))).startsWith(app.getPackageName())) {
            Thread.sleep(10);
        }
        // Robolectric's ShadowProcess makes android.os.Process.myPid() return the child's pid from
        // here on.
        ShadowProcess.setPid((int) mainProcess.pid());
        // Binding to BmobIMService now hands back the binder of a service built and created by
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BmobIMService.class),
                Robolectric.buildService(BmobIMService.class).create().get().onBind(null));
        // The finally block stops the child process and the server even when an await times out.
        try {
            BmobIM.init(app);
            BmobIM.registerDefaultMessageHandler(new BmobIMMessageHandler() {
                @Override
                public void onMessageReceive(MessageEvent event) {
                    // Online events go straight into received, so bob's wait below can end from
                    // either callback.
                    print("received", event);
                }

                @Override
                public void onOfflineReceive(OfflineMessageEvent event) {
                    // Offline events come grouped by sender; each inner event is flattened into
                    // received in map order.
                    for (List<MessageEvent> fromOneUser : event.getEventMap().values()) {
                        for (MessageEvent e : fromOneUser) {
                            print("received offline", e);
                        }
                    }
                }
            });

            connect("alice");
            BmobIMConversation withBob = BmobIM.getInstance().startPrivateConversation(new BmobIMUserInfo("bob", "Bob", null), null);
            send(withBob, "Hi Bob, lunch at noon?");
            // Alice is offline before bob connects, so bob's copy is delivered after his own
            // connect.
            disconnect();

            connect("bob");
            // received is shared across users, so the counts 1 and 2 count the messages both users
            // have received so far.
            await(() -> received.size() == 1);
            System.out.println("bob's unread messages: " + BmobIM.getInstance().getAllUnReadCount());
            // Replies on the conversation carried by bob's received event rather than opening a
            // new one.
            send(received.get(0).getConversation(), "Noon works, see you!");
            disconnect();

            connect("alice");
            await(() -> received.size() == 2);
            System.out.println("alice's unread messages: " + BmobIM.getInstance().getAllUnReadCount());
        } finally {
            mainProcess.destroy();
            server.stop();
        }
    }

    private void print(String what, MessageEvent event) {
        received.add(event);
        System.out.println(BmobIM.getInstance().getCurrentUid() + " " + what + " from "
                + event.getFromUserInfo().getUserId() + ": \"" + event.getMessage().getContent() + "\"");
    }

    private static void connect(String uid) {
        // One-element arrays let the anonymous listener write results, since captured locals must
        // be effectively final.
        BmobException[] result = new BmobException[1];
        boolean[] done = new boolean[1];
        BmobIM.connect(uid, new ConnectListener() {
            @Override
            public void done(String connected, BmobException e) {
                result[0] = e;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // A null error counts as success.
        System.out.println("connect " + uid + ": " + (result[0] == null ? "ok" : result[0].getMessage())
                + ", status " + BmobIM.getInstance().getCurrentStatus());
    }

    private static void send(BmobIMConversation conversation, String text) {
        BmobIMMessage message = new BmobIMMessage();
        message.setMsgType(BmobIMMessageType.TEXT.getType());
        message.setContent(text);
        boolean[] done = new boolean[1];
        // obtain binds the conversation to the client before sending; send waits only for done,
        // whatever the error.
        BmobIMConversation.obtain(BmobIMClient.getInstance(), conversation).sendMessage(message, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // Maps the numeric send status back to its constant name, for example 2 to SENT; it stays
        // empty if no constant matches.
        String status = "";
        for (BmobIMSendStatus s : BmobIMSendStatus.values()) {
            if (s.getStatus() == message.getSendStatus()) {
                status = s.name();
            }
        }
        System.out.println(message.getFromId() + " sent to " + message.getToId() + ": \"" + message.getContent()
                + "\", send status " + status);
    }

    private static void disconnect() {
        // Captured before disConnect, for the printout afterwards.
        String uid = BmobIM.getInstance().getCurrentUid();
        BmobIM.getInstance().disConnect();
        await(() -> BmobIM.getInstance().getCurrentStatus() == ConnectionStatus.DISCONNECT);
        System.out.println("disconnect " + uid + ": status " + BmobIM.getInstance().getCurrentStatus());
    }

    /** Turns the main looper, where the library's callbacks run, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Deadline of 10 seconds; the condition is tested before every turn, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer from the library");
            }
            // Runs every task queued on the main looper; the 10 ms sleep then lets background
            // threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the caller fails instead of looping on.
                throw new IllegalStateException(e);
            }
        }
    }
}

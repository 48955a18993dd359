package cn.bmob.newim;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.v3.exception.BmobException;

import imserver.ImServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Does for the library what Android does for the app that hosts it, with Robolectric's API:
 * a main process named after the package, the bound BmobIMService, and the main looper's turns;
 * and starts the IM server stand-in for the library to talk to.
 */
public final class ImHost {

    private static Process mainProcess;
    public static BmobIMService service;
    public static ImServer server;

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mainProcess == null) {
            mainProcess = new ProcessBuilder("bash", "-c", "exec -a " + app.getPackageName() + " cat").start();
            File cmdline = new File("/proc/" + mainProcess.pid() + "/cmdline");
            await("the main process", () -> {
                try {
                    return new String(Files.readAllBytes(cmdline.toPath())).startsWith(app.getPackageName());
                } catch (Exception e) {
                    return false;
                }
            });
        }
        ShadowProcess.setPid((int) mainProcess.pid());
        service = Robolectric.buildService(BmobIMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BmobIMService.class),
                service.onBind(null));
        return app;
    }

    /** Starts the IM server stand-in, points the library's host setting at it, and inits the library. */
    public static Application startWithServer() throws Exception {
        startServer();
        Application app = start();
        BmobIM.init(app);
        return app;
    }

    public static void startServer() throws Exception {
        server = new ImServer(0);
        System.setProperty(RequestManager.HOST_PROPERTY, server.getHost());
    }

    /** Connects a user and returns the connect listener's error, null on success. */
    public static BmobException connect(String uid) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<BmobException> error = new AtomicReference<>();
        BmobIM.connect(uid, new ConnectListener() {
            @Override
            public void done(String connected, BmobException e) {
                error.set(e);
                done.set(true);
            }
        });
        await("connect " + uid, done::get);
        return error.get();
    }

    /** The connected user's stored private conversation with uid, ready to send in. */
    public static BmobIMConversation chat(String uid) {
        return BmobIMConversation.obtain(BmobIMClient.getInstance(),
                BmobIM.getInstance().startPrivateConversation(new BmobIMUserInfo(uid, uid, null), null));
    }

    public static BmobIMMessage text(String content) {
        BmobIMMessage message = new BmobIMMessage();
        message.setMsgType(BmobIMMessageType.TEXT.getType());
        message.setContent(content);
        return message;
    }

    /** The messages stored in a conversation, oldest first (reading them marks them read). */
    public static List<BmobIMMessage> stored(BmobIMConversation conversation) {
        return page(conversation, null, 100);
    }

    /** The newest messages older than the given one (all when null), at most limit, oldest first. */
    public static List<BmobIMMessage> page(BmobIMConversation conversation, BmobIMMessage olderThan, int limit) {
        List<BmobIMMessage> messages = new ArrayList<>();
        conversation.queryMessages(olderThan, limit, new MessagesQueryListener() {
            @Override
            public void done(List<BmobIMMessage> list, BmobException e) {
                messages.addAll(list);
            }
        });
        return messages;
    }

    /** The repeating alarm that starts HeartBeatService, or null. */
    public static ScheduledAlarm heartbeatAlarm(Application app) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HeartBeatService.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The last intent that started a service of that class, or null; binding records one too. */
    public static Intent startedService(Application app, Class<?> serviceClass) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(serviceClass.getName())) {
                found = intent;
            }
        }
        return found;
    }

    public static void stop() {
        if (mainProcess != null) {
            mainProcess.destroy();
            mainProcess = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Turns the main looper until the condition holds, for ten seconds at most. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

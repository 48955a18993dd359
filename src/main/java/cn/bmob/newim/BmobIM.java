/*
 * Process-wide entry point for instant messaging. init builds one shared instance, which stores
 * the application context, sets up the client, application helper and logger, and owns a
 * single-thread executor. Incoming events reach handlerMessage, which queues an EventDispatchTask
 * on that executor, so events are dispatched one at a time in submission order. Each event goes to
 * the default handler first and then to the registered list handlers. Almost every instance method
 * forwards to BmobIMClient.getInstance(), so init must run first, and getInstance returns null
 * until it has.
 */
package cn.bmob.newim;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.event.IMEvent;
import cn.bmob.newim.listener.BmobIMMessageHandler;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.newim.listener.MessageListHandler;
import cn.bmob.newim.util.ApplicationHelper;
import cn.bmob.newim.util.IMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 即时通讯功能的主入口
 */
public class BmobIM {
    /**
     * volatile is required for the double-checked locking in getOrCreateInstance, so that another
     * thread never sees a reference to a half-constructed instance.
     */
    static volatile BmobIM instance;
    /**
     * Used only as the monitor for instance creation; a zero-length array is enough to lock on.
     */
    private static byte[] lock = new byte[0];
    /**
     * Set once by the constructor to the application-level context, never to the context passed
     * in.
     */
    public static Context appContext;
    /**
     * Must be set before the first event is dispatched, because EventDispatchTask throws when it
     * finds this null.
     */
    public static BmobIMMessageHandler mDefaultHandler; // 默认全局消息接收器

    /**
     * sdk中默认的音频文件存储路径
     */
    public static final String BMOB_VOICE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "BmobChat" + File.separator + "voice";

    /**
     * 初始化IM
     */
    public static void init(Context context) {
        // Only the first call builds anything; later calls return the existing instance and ignore
        // their context argument.
        getOrCreateInstance(context);
    }

    private static BmobIM getOrCreateInstance(Context context) {
        // The first check avoids taking the lock once the instance exists; the second stops two
        // threads that both passed the first check from each constructing one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BmobIM(context);
                }
            }
        }
        return instance;
    }

    /**
     * With a single worker thread, a second event is not dispatched until the previous task has
     * finished.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();// 消息分发

    /**
     * 单个对话消息接收器
     */
    public List<MessageListHandler> messageListeners = Collections.synchronizedList(new ArrayList<MessageListHandler>());

    private BmobIM(Context context) {
        appContext = context.getApplicationContext();
        BmobIMClient.init(context);
        // ApplicationHelper is set up only when the application context really is an Application;
        // otherwise that step is skipped.
        if (appContext instanceof Application) {
            ApplicationHelper.init((Application) appContext);
        }
        IMLogger.init("BmobIM");
    }

    /**
     * 获取BmobIM实例
     */
    public static BmobIM getInstance() {
        return instance;
    }

    /**
     * 注册全局消息接收器
     */
    public static void registerDefaultMessageHandler(BmobIMMessageHandler handler) {
        mDefaultHandler = handler;
    }

    /**
     * 接收消息，并将消息分发到指定监听器中
     */
    public static void handlerMessage(IMEvent event) {
        // Events that arrive before init fail here rather than inside the dispatch thread.
        if (instance == null) {
            throw new RuntimeException("you must be call BmobIM.init(context) method in your Application class.");
        }
        // submit returns at once, so the caller does not wait for listeners to run.
        instance.executor.submit(new EventDispatchTask(event));
    }

    /**
     * 注册单个对话消息接收器
     */
    public boolean addMessageListHandler(MessageListHandler handler) {
        // Locking the list makes the contains-then-add pair atomic and waits for any dispatch loop
        // in progress. Adding the same handler twice returns false and leaves one entry.
        synchronized (messageListeners) {
            if (!messageListeners.contains(handler)) {
                messageListeners.add(handler);
                return true;
            }
            return false;
        }
    }

    /**
     * 移除单个对话消息接收器
     */
    public boolean removeMessageListHandler(MessageListHandler handler) {
        // A null handler returns false without touching the list. Otherwise removal uses equals
        // and reports whether the handler was present.
        if (handler != null) {
            return messageListeners.remove(handler);
        }
        return false;
    }

    /**
     * 建立与服务器的连接
     */
    public static synchronized void connect(String uid, ConnectListener connectListener) {
        // static synchronized serialises concurrent connect calls on the class. A null or empty
        // uid, or a null listener, throws before the client is contacted.
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("loginUid is empty");
        }
        if (connectListener == null) {
            throw new IllegalArgumentException("connectListener is null");
        }
        BmobIMClient.connectWithoutCheck(uid, connectListener);
    }

    /**
     * 断开与推送服务器的连接
     */
    public void disConnect() {
        BmobIMClient.getInstance().disConnect();
    }

    /**
     * 设置连接状态监听器，一般用于UI中。注意：不使用时必须将其设置为null，避免内存泄露
     */
    public void setOnConnectStatusChangeListener(
        ConnectStatusChangeListener onConnectStatusChangeListener) {
        BmobIMClient.getInstance().setOnConnectStatusChangeListener(onConnectStatusChangeListener);
    }

    /**
     * 获取当前连接状态
     */
    public ConnectionStatus getCurrentStatus() {
        return BmobIMClient.getInstance().getCurrentConnectStatus();
    }

    /**
     * 创建一个私聊会话
     */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo info, ConversationListener listener) {
        return BmobIMClient.getInstance().startPrivateConversation(info, listener);
    }

    public BmobIMConversation startPrivateConversation(BmobIMUserInfo info, boolean isTransient, ConversationListener listener) {
        return BmobIMClient.getInstance().startPrivateConversation(info, isTransient, listener);
    }

    /**
     * 查询本地会话
     */
    public List<BmobIMConversation> loadAllConversation() {
        return BmobIMClient.getInstance().loadAllConversation();
    }

    public void deleteConversation(String cid) {
        BmobIMClient.getInstance().deleteConversation(cid);
    }

    /**
     * 删除会话
     */
    public void deleteConversation(BmobIMConversation conversation) {
        BmobIMClient.getInstance().deleteConversation(conversation);
    }

    /**
     * 清空本地的所有会话
     */
    public void clearAllConversation() {
        BmobIMClient.getInstance().clearAllConversation();
    }

    /**
     * 获取当前登录用户的id
     */
    public String getCurrentUid() {
        return BmobIMClient.getInstance().getCurrentUid();
    }

    /**
     * 批量更新用户信息
     */
    public void updateBatchUserInfo(List<BmobIMUserInfo> info) {
        BmobIMClient.getInstance().updateBatchUserInfo(info);
    }

    /**
     * 更新用户资料，仅更新用户的name和avatar，不会覆盖其他字段（该方法可以用在用户的name、avatar修改后执行更新）
     */
    public void updateUserInfo(BmobIMUserInfo info) {
        // The cached entry is fetched by user id, and only its avatar and name are overwritten
        // from the argument, so other cached fields keep their values.
        BmobIMUserInfo userInfo = BmobIMClient.getInstance().getCacheUserInfo(info.getUserId(),info);
        userInfo.setAvatar(info.getAvatar());
        userInfo.setName(info.getName());
        // A single user is wrapped in a one-element list so the batch update path can be reused.
        List<BmobIMUserInfo> list = new ArrayList<>();
        list.add(userInfo);
        BmobIMClient.getInstance().updateBatchUserInfo(list);
    }

    /**
     * 获取指定会话中的未读消息数
     */
    public long getUnReadCount(String cid) {
        return BmobIMClient.getInstance().getUnReadCount(cid);
    }

    /**
     * 获取所有会话的消息未读数
     */
    public long getAllUnReadCount() {
        return BmobIMClient.getInstance().getAllUnReadCount();
    }

    /**
     * 获取用户信息
     *
     * @param uid eg:"objectId"
     */
    public BmobIMUserInfo getUserInfo(String uid) {
        return BmobIMClient.getInstance().getUserInfo(uid);
    }

    /**
     * 更新会话信息
     */
    public void updateConversation(BmobIMConversation conversation) {
        BmobIMClient.getInstance().updateConversation(conversation);
    }

    /**
     * 清除资源
     */
    public void clear() {
        BmobIMClient.getInstance().clear();
    }
}

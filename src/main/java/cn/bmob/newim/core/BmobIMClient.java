/*
 * Keeps one process-wide client that owns the IM socket, the connection status, retry scheduling,
 * and in-memory caches of conversations, user info and groups backed by a per-user database. init
 * creates the instance only in the main process, and the constructor registers command handlers
 * and binds BmobIMService. connect runs the checks in connectInternal, then startConnect sets
 * CONNECTING and asks RequestManager for a server address through callback objects. onConnected
 * records the uid and socket, fills the caches and schedules heartbeat alarms. Every status change
 * goes through setConnectStatus, which may post a ReconnectRunnable on the main handler;
 * reconnectOnError and cancelReconnect manage that same field, while message sends, heartbeats and
 * disconnects are posted to the worker thread.
 */
package cn.bmob.newim.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMGroup;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.aidl.IConnect;
import cn.bmob.newim.core.command.AuthReplyCommand;
import cn.bmob.newim.core.command.CommandRegistry;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.HandshakeReplyCommand;
import cn.bmob.newim.core.command.MessageAckCommand;
import cn.bmob.newim.core.command.ReceiveMessageCommand;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这是BmobIMSDK的核心类 <p/>
 * <b>注意</b>
 * <ol>
 * <li>你必须在AndroidManifest.xml中指定Bmob_APP_KEY，否则初始化会抛出异常；
 * <li>初始化之后{@link #getInstance()}才有值
 * </ol>
 */
public class BmobIMClient {

    public static final String BMOB_KEY = "Bmob_APP_KEY";//服务器应用的id
    public static final String PREF_NAME = "bmobim";//sharepreference的名称
    /**
     * Of these two keys, only SP_HANDSHAKE is read in this class: onConnected reads it from the
     * bmobim preferences as the heartbeat interval in seconds.
     */
    public static final String SP_VERSION = "version";
    public static final String SP_HANDSHAKE = "handshake";
    /**
     * 内部的context，此context是全局的ApplicationContext
     */
    Context context;

    /**
     * 本地数据库操作句柄
     */
    BmobIMDBManager dbManager;
    /**
     * 主线程Handler
     */
    Handler mainHandler;
    /**
     * 工作线程Handler，子线程已开启，所做的工作会运行在这个handler绑定的线程的looper中
     */
    private HandlerThread workThread;
    /**
     * Heartbeat, disconnect and send-message tasks are all posted here, so they run one at a time
     * on the BMOB_WORK thread, in the order they were posted.
     */
    private Handler workHandler;
    /**
     * BmobIMClient单例
     */
    static volatile BmobIMClient instance;
    /**
     * 当前连接状态，默认是DISCONNECT
     */
    ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECT;
    /**
     * 当前连接状态监听器，通过{@link #setOnConnectStatusChangeListener(ConnectStatusChangeListener)}设置
     */
    private ConnectStatusChangeListener connectStatusListener;
    /**
     * 缓存聊天会话，避免重复从数据库取出聊天会话
     */
    ConcurrentHashMap<String, BmobIMConversation> conversationCache = new ConcurrentHashMap<>();


    /**
     * Keyed by user id; onConnected, getCacheUserInfo and startPrivateConversation fill it.
     */
    ConcurrentHashMap<String, BmobIMUserInfo> userInfoCache = new ConcurrentHashMap<>();
    /**
     * Filled only by startGroupConversation and read only by getCacheGroupInfo; nothing here loads
     * groups from the database.
     */
    private ConcurrentHashMap<String, BmobIMGroup> groupCache = new ConcurrentHashMap<>();
    /**
     * Static so they are resolved once, on the first init call; init compares them to limit client
     * creation to the app's main process.
     */
    private static String currentProcessName, mainProcessName;
    /**
     * 服务器应用id
     */
    String appId;
    /**
     * 当前的用户id
     */
    String currentUid;
    /**
     *  通信socket
     */
    AsyncNetworkSocket socket;
    /**
     * 网络变化监听器
     */
    ConnectChangeReceiver connectChangeReceiver;

    /**
     *  核心数据请求器
     */
    public RequestManager requestManager;
    /**
     * 监听BmobIMService的Binder死亡
     */
    IBinder.DeathRecipient deathRecipient = new BinderDeathWatcher(this);
    /**
     * BmobIMService的调用接口，由ImServiceConnection在服务连接时设置
     */
    IConnect imService;

    boolean autoReconnect = true;

    /**
     * Non-null exactly while a retry is posted on mainHandler, so at most one retry is pending;
     * setConnectStatus, cancelReconnect and reconnectOnError keep this rule.
     */
    ReconnectRunnable reconnectRunnable;

    /**
     * 是否已经绑定BmobIMService
     */
    boolean serviceBound = false;

    /**
     * 重连次数
     */
    int reconnectCount = 0;
    /**
     * 需要重连的错误代码
     */
    static List<Integer> reconnectErrorCodes = new ArrayList<>();

    static {
        // reconnectOnError schedules a 1 s retry only for these four codes; any other code is just
        // logged.
        reconnectErrorCodes.add(ResponseCode.ERROR_SDK_AUTH_ERROR.getCode());
        reconnectErrorCodes.add(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode());
        reconnectErrorCodes.add(ResponseCode.ERROR_SDK_NO_NETWORK.getCode());
        reconnectErrorCodes.add(ResponseCode.ERROR_SDK_SOCKET_CLOSE.getCode());
    }

    /**
     * Returns null until init has run in the main process; connect and getContext dereference it
     * without checking.
     */
    public static BmobIMClient getInstance() {
        return instance;
    }


    /**
     * 创建BmobIMClient的唯一方法
     */
    private static BmobIMClient createInstance(Context context, String appId) {
        // Double-checked locking on the volatile field, so concurrent first calls still construct
        // only one client.
        if (instance == null) {
            synchronized (BmobIMClient.class) {
                if (instance == null) {
                    instance = new BmobIMClient(context, appId);
                }
            }
        }
        return instance;
    }


    private BmobIMClient(final Context context, String appId) {
        reconnectCount = 0;
        // Keeps the application context, so the singleton does not hold on to the Activity or
        // Service that called init.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("BMOB_WORK");
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        requestManager = RequestManager.getInstance(this.context);
        connectChangeReceiver = new ConnectChangeReceiver();
        this.appId = appId;
        autoReconnect = true;

        // Maps each reply and incoming-message CommandType to its handler class in CommandRegistry
        // before any socket can be opened.
        CommandRegistry.register(CommandType.AUTH_REPLY, AuthReplyCommand.class);
        CommandRegistry.register(CommandType.HAND_SHAKE_REPLY, HandshakeReplyCommand.class);
        CommandRegistry.register(CommandType.MESSAGE_REPLY, MessageAckCommand.class);
        CommandRegistry.register(CommandType.RECEIVE_MESSAGE, ReceiveMessageCommand.class);
        //绑定消息服务
        bindIMService();
        // The Bmob data SDK is initialised with the same app id read from the manifest.
        Bmob.initialize(context, appId);
    }

    /**
     * 初始化方案，此处应该设置applicationid，否则无法连接服务器
     */
    public static void init(Context context) {
        final String applicationID = ConnectionHelper.getAppKey(context);
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // A missing or empty key throws, and the message shows the meta-data element to add to
        // AndroidManifest.xml.
        if (TextUtils.isEmpty(applicationID)) {
            throw new RuntimeException("Bmob_APP_KEY not defined. You must write Bmob_APP_KEY in AndroidManifest.xml.\n<meta-data\n    android:name=\"Bmob_APP_KEY\"\n    android:value=\"<Your Bmob Application ID>\" />");
        }
        if (currentProcessName == null) {
            currentProcessName = ConnectionHelper.getProcessName();
        }
        if (mainProcessName == null) {
            mainProcessName = context.getPackageName();
        }
        IMLogger.debug("current:" + currentProcessName + "\n" + "main:" + mainProcessName);
        // A null package name lets the check pass. In any other process, such as a separate
        // service process, init does nothing and getInstance stays null there.
        if (mainProcessName == null || mainProcessName.equals(currentProcessName)) {//只在主进程下执行
            if (instance == null) {
                instance = createInstance(context, applicationID);
            } else {
                // A repeated init does not re-read the app id; it only tries to bind the service
                // again.
                instance.bindIMService();//再次绑定服务
            }
        }
    }

    private void bindIMService() {
        // Binding is skipped while serviceBound is true. An exception is only printed, so
        // construction still finishes without the service.
        if (!serviceBound) {
            try {
                Intent startIm = new Intent(context, BmobIMService.class);
                context.bindService(startIm, new ImServiceConnection(this), Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static Context getContext() {
        // Needs init to have created the instance first.
        if (instance.context != null) {
            return instance.context;
        } else {
            throw new IllegalArgumentException("Context is null");
        }
    }

    /**
     * Three checks run in order: context, uid, then network. Each failure reports through the
     * callback, or only logs if there is none, and connecting stops. An empty uid also cancels the
     * heartbeat alarm. No network cancels it and sets NETWORK_UNAVAILABLE, which can schedule a
     * retry in setConnectStatus.
     */
    private void connectInternal(String uId, ConnectListener callback) {
        boolean preCheck = true;
        if (context == null) {
            preCheck = false;
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "context is null,You must call BmobIM.init(context) before using BmobIM library."));
            } else {
                IMLogger.debug("Context is null");
            }
        } else if (TextUtils.isEmpty(uId)) {
            preCheck = false;
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "uId is null，can`t reconnect server"));
            } else {
                IMLogger.debug("uId is null，can`t reconnect server");
            }
            ConnectionHelper.cancelHeartbeat(context);
        }
        if (preCheck && !ConnectionHelper.isNetworkAvailable(context)) {
            preCheck = false;
            ConnectionHelper.cancelHeartbeat(context);
            setConnectStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getCode(), ResponseCode.ERROR_SDK_NO_NETWORK.getMessage()));
            } else {
                IMLogger.debug("no network");
            }
        }
        if (!preCheck) {
            return;
        }
        // Drops any pending retry so it cannot start a second connection on top of this one.
        cancelReconnect();
        //非当前用户
        if (!uId.equals(getCurrentUid())) {
            //先关闭连接再打开
            closeSocket();
            // Connecting as another user, for example "b" while "a" is stored, first closes a's
            // socket, sets DISCONNECT and clears the stored uid.
            startConnect(uId, callback);
        } else {
            // Same user with an open socket: the callback succeeds at once and nothing is sent to
            // the server.
            if (socket != null && socket.isOpen()) {
                IMLogger.e("BmobClient-->socket is connected");

                if (callback != null) {
                    callback.internalDone(uId, null);
                }

            } else {
                //设置未连接状态
                if (connectionStatus != ConnectionStatus.DISCONNECT) {
                    // After this, connectionStatus is DISCONNECT, because the pending task was
                    // cancelled above and DISCONNECT never creates one.
                    setConnectStatus(ConnectionStatus.DISCONNECT);
                }
                IMLogger.e("BmobClient-->socket is closed，do reConnect:" + connectionStatus);
                if (connectionStatus == ConnectionStatus.CONNECTED || connectionStatus == ConnectionStatus.CONNECTING) {
                    IMLogger.e("BmobClient-->reConnecting...");
                    return;
                }
                startConnect(uId, callback);

            }
        }

    }

    /**
     * 公开的连接服务器
     */
    public static BmobIMClient connect(String uId, ConnectListener callback) {
        // Unlike connectWithoutCheck, this dereferences the instance without a null check, so
        // calling it before init fails with a NullPointerException.
        instance.connectInternal(uId, callback);
        return instance;
    }

    /**
     * 不做前置检查直接连接服务器
     */
    public static BmobIMClient connectWithoutCheck(String uId, ConnectListener callback) {
        // Skips the context and network checks and the same-user shortcut, and does not close an
        // existing socket. Only an empty uid or a connection already in CONNECTING stops it.
        if (instance == null) {
            throw new RuntimeException("you must be call BmobIM.init(context) method before connect");
        } else if (TextUtils.isEmpty(uId)) {
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "uId is null，can`t connect server"));
            }
        } else {
            if (instance.connectionStatus == ConnectionStatus.CONNECTING) {
                IMLogger.info("BmobIMClient is connecting");
            } else {
                instance.startConnect(uId, callback);
            }
        }
        return instance;
    }


    /**
     * CONNECTING is set before the asynchronous address request, so connectWithoutCheck ignores
     * calls made while this attempt is in flight.
     */
    private void startConnect(String uId, ConnectListener callback) {
        //获取服务器地址和端口号
        AuthConnectListener listener = new AuthConnectListener(this, uId, callback);
        cancelReconnect();
        setConnectStatus(ConnectionStatus.CONNECTING);
        // The address result goes to ConnectAddressCallback, which holds the AuthConnectListener
        // that wraps the caller's callback with the uid.
        RequestManager.getInstance(context).fetchServerAddress(uId, new ConnectAddressCallback(this, uId, listener));
    }

    /**
     * 在工作线程发送心跳，socket已关闭时重连
     */
    public void sendHeartbeat() {
        // Usually triggered by the repeating alarm that onConnected schedules for
        // HeartBeatService.
        if (context == null) {
            IMLogger.debug("context is null");
            return;
        }
        if (socket == null || !socket.isOpen()) {
            IMLogger.debug("sendHeartbeat，socket is closed");
            // The null listener means the result of this reconnect is only logged, through
            // connectInternal's checks.
            reConnect(null);
        } else {
            // The heartbeat is written on the worker thread, so it queues behind any sends already
            // posted.
            workHandler.post(new HeartbeatRunnable(this));
        }
    }

    /**
     * 使用当前用户id重连服务器
     */
    public void reConnect(ConnectListener reConnectListener) {
        // getCurrentUid falls back to the stored preference uid. If that is empty too,
        // connectInternal reports the empty-uid error and cancels the heartbeat alarm.
        connectInternal(getCurrentUid(), reConnectListener);
    }

    /**
     * 去掉重连Runnable，断开服务器连接
     */
    public void disConnect() {
        // Does nothing when there is no open socket, and in that case a pending retry is left in
        // place.
        if (socket != null && socket.isOpen()) {
            //停止重连，断开连接
            cancelReconnect();
            reconnectCount = 0;
            IMLogger.e("current status：" + connectionStatus);
            if (connectionStatus == ConnectionStatus.CONNECTED || connectionStatus == ConnectionStatus.CONNECTING) {
                // The socket is closed on the worker thread by DisconnectRunnable, behind any
                // tasks already posted there.
                workHandler.post(new DisconnectRunnable(this));
            } else if (connectionStatus != ConnectionStatus.DISCONNECT) {
                // In any other non-DISCONNECT state, only the status and the stored uid are reset;
                // the socket itself is not touched here.
                setConnectStatus(ConnectionStatus.DISCONNECT);
                clearPreferenceUid();
            }
        }
    }

    final void closeSocket() {
        // Status and uid are reset even when the socket is already closed; the field is set to
        // null only when an open socket was closed.
        setConnectStatus(ConnectionStatus.DISCONNECT);
        clearPreferenceUid();
        //主动关闭socket
        if (socket != null && socket.isOpen()) {
            socket.close();
            socket = null;
        }
    }

    /**
     * 提供公用的一个设置当前连接状态的方法
     */
    final void setConnectStatus(ConnectionStatus status) {
        if (status == null) {
            IMLogger.debug("setConnectStatus--->status is null");
            return;
        }
        // The listener check compares against the previous status, because the field is only
        // written at the end. An unchanged status is not reported again, but CONNECTED is reported
        // every time.
        if (BmobIMClient.getInstance().connectStatusListener != null)
            if (connectionStatus != status || status == ConnectionStatus.CONNECTED) {
                //状态没发生变化时不回调，如果状态为连接成功，则一定回调
                BmobIMClient.getInstance().connectStatusListener.internalDone(status, null);
            }

        //连接成功时移除重连任务
        if (status.equals(ConnectionStatus.CONNECTED) && reconnectRunnable != null) {
            // Removing the task here is what lets CONNECTED pass the next check and be stored in
            // the field.
            IMLogger.info("setConnectStatus--->server is connected ,just remove ReconnectRunnable");
            mainHandler.removeCallbacks(reconnectRunnable);
            reconnectRunnable = null;
        }
        // While a reconnect task is pending, this returns before the field is assigned. The
        // listener has already been told about the new status, but connectionStatus keeps its old
        // value. CONNECTED gets past this check because the task was removed just above.
        if (reconnectRunnable != null) {
            IMLogger.info("setConnectStatus--->ReconnectRunnable is continue");
            return;
        }
        // A retry is scheduled only when the status changes into NETWORK_UNAVAILABLE, fewer than 6
        // attempts have run and the network reports available again. Each retry waits 3 s, so at
        // most 6 retries span about 18 s. The count goes back to 0 only on connect (onConnected) or
        // disConnect.
        if (status == ConnectionStatus.NETWORK_UNAVAILABLE && reconnectCount < 6 && connectionStatus != status && ConnectionHelper.isNetworkAvailable(context)) {
            // Example: going from CONNECTED to NETWORK_UNAVAILABLE with reconnectCount 2 while the
            // network is reported up: the count becomes 3 and the retry runs after 3000 ms.
            reconnectRunnable = new ReconnectRunnable(this);
            if (reconnectCount < 6)
                reconnectCount++;
            IMLogger.info("setConnectStatus--->mReconnectCount + " + reconnectCount + "+, will reconnect.");
            mainHandler.postDelayed(reconnectRunnable, 3 * 1000);//隔3s重连一次，6次重连
        }

        BmobIMClient.getInstance().connectionStatus = status;
        IMLogger.e("setConnectStatus--->mCurrentReconnectCount=" + reconnectCount + ",status=" + status.getMsg() + ",mCurrentStatus=" + connectionStatus.getMsg());
    }

    public void setOnConnectStatusChangeListener(ConnectStatusChangeListener listener) {
        // Only one listener is held; setting a new one replaces the old, and clear() removes it.
        connectStatusListener = listener;
    }


    public ConnectionStatus getCurrentConnectStatus() {
        return connectionStatus;
    }


    /**
     * 尽可能不返回null
     */
    public String getCurrentUid() {
        // The in-memory uid comes from onConnected. The preference copy lasts across restarts
        // until clearPreferenceUid writes "", so this can return an empty string.
        if (TextUtils.isEmpty(currentUid)) {
            IMLogger.debug("current preference uid" + getPreferenceUid());
            return getPreferenceUid();
        }
        IMLogger.debug("current uid" + currentUid);
        return currentUid;
    }

    private static String getPreferenceUid() {
        return PreferenceHelper.getInstance(BmobIMClient.PREF_NAME).getString("uid");
    }

    private void clearPreferenceUid() {
        currentUid = null;
        // Writes an empty string rather than removing the key; the TextUtils.isEmpty checks in the
        // data methods treat that as no user.
        PreferenceHelper.getInstance(BmobIMClient.PREF_NAME).putString("uid", "");
    }

    /**
     * 资源清理
     */
    public void clear() {
        // Only the status listener is released; the socket, caches, receiver and alarms are left
        // as they are.
        if (connectStatusListener != null) {
            connectStatusListener = null;
        }
    }

    /**
     * 去掉定时发送重连的Runnable
     */
    final void cancelReconnect() {
        // Clearing the field also lets setConnectStatus store new statuses and schedule a retry
        // again.
        if (reconnectRunnable != null) {
            mainHandler.removeCallbacks(reconnectRunnable);
            reconnectRunnable = null;
        }
    }


    /**
     * 获取或创建消息事件，非临时消息会保存到数据库
     *
     * @param localId   当前用户id
     * @param tmpEntity 收到的消息
     */
    public MessageEvent getOrCreateMessageEvent(String localId, BmobIMMessage tmpEntity) {
        // The message is treated as an incoming private message. Example: from "u1" to local user
        // "me", the conversation id becomes "u1" and toId becomes "me", in me's database.
        String uid = tmpEntity.getFromId();
        tmpEntity.setConversationId(uid);
        tmpEntity.setToId(localId);
        // getCacheUserInfo throws if currentUid is null. An unknown sender is stored with an empty
        // name and avatar.
        BmobIMUserInfo uKeyInfo = getCacheUserInfo(uid, new BmobIMUserInfo(uid, "", ""));
        BmobIMConversation tmpConversation = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), uid, uid, "", tmpEntity.isTransient());

        BmobIMConversation realConversation = null;
        // Transient messages are never written; the event carries the unsaved temporary
        // conversation instead.
        if (!tmpEntity.isTransient()) {//非临时消息从数据库取出或创建会话
            realConversation = BmobIMDBManager.getInstance(localId).getOrCreateConversation(tmpConversation, null);
            tmpEntity.setUKeyId(uKeyInfo.getId());
            tmpEntity.setBmobIMConversation(realConversation);

            //判断是否已经存在数据库，存在就不插入了
            if (!BmobIMDBManager.getInstance(localId).containMessage(tmpEntity)) {
                BmobIMDBManager.getInstance(localId).insertOrUpdateMessage(tmpEntity);
            }
        } else {
            IMLogger.e("this msg is transient");
            realConversation = tmpConversation;
        }

        return new MessageEvent(tmpEntity, realConversation, uKeyInfo);
    }


    /**
     * 如果发送消息之前没有连接服务器，将以{@link ResponseCode#ERROR_SDK_SOCKET_CLOSE}进行回调
     */
    public void sendMessage(BmobIMMessage message, MessageListener listener) {

        // Every outcome, including the early errors below, is reported through
        // MessageSendCallback, which wraps the listener.
        MessageListener callback = new MessageSendCallback(this, listener);
        // The network is checked before the socket. Example: connected but offline gives
        // ERROR_SDK_NO_NETWORK, not SOCKET_CLOSE.
        if (!ConnectionHelper.isNetworkAvailable(context)) {
            callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getCode(), ResponseCode.ERROR_SDK_NO_NETWORK.getMessage()));
            return;
        }

        // Requires exactly CONNECTED; a send while CONNECTING fails with ERROR_SDK_SOCKET_CLOSE.
        if (socket == null || connectionStatus != ConnectionStatus.CONNECTED) {
            callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_SOCKET_CLOSE.getCode(), "please call connect first"));
        } else {
            //消息发送到工作线程
            workHandler.post(new SendMessageTask(this, message, callback));
        }
    }

    /**
     * Looks in memory first, then the database, and otherwise inserts the given default.
     * putIfAbsent returns the entry that won if two threads load the same user at once. The insert
     * path caches under userInfo.getUserId(), so callers pass a default whose id matches uid.
     */
    public BmobIMUserInfo getCacheUserInfo(String uid, BmobIMUserInfo userInfo) {
        if (currentUid == null) {
            throw new IllegalArgumentException("current connect status is " + getCurrentConnectStatus().getMsg());
        }
        BmobIMUserInfo cacheInfo = userInfoCache.get(uid);
        BmobIMUserInfo dbCache;
        IMLogger.debug("uid:" + uid);
        if (cacheInfo != null) {
            return cacheInfo;
        } else {
            dbCache = BmobIMDBManager.getInstance(currentUid).getUserInfo(uid);
            IMLogger.debug("mCurrentUid:" + currentUid);
            if (dbCache != null) {
                BmobIMUserInfo tmp = userInfoCache.putIfAbsent(uid, dbCache);
                IMLogger.debug("old");
                return tmp == null ? dbCache : tmp;
            } else {
                long dbId = BmobIMDBManager.getInstance(currentUid).insertUserInfo(userInfo);
                IMLogger.debug("dbId:" + dbId);
                userInfo.setId(dbId);
                userInfoCache.put(userInfo.getUserId(), userInfo);
                return userInfo;
            }
        }
    }

    /**
     * Only the memory cache is checked, so this returns null for any group not started in this
     * process.
     */
    public BmobIMGroup getCacheGroupInfo(String uid) {
        BmobIMGroup cacheInfo;
        if ((cacheInfo = groupCache.get(uid)) != null) {
            return cacheInfo;
        } else {
            return null;
        }
    }

    /**
     * With a callback, a missing id or name is reported through it and false is returned; without
     * one, IllegalArgumentException is thrown. isGroup only changes the wording of the message.
     */
    private static boolean checkParams(boolean isGroup, String uId, String nickName, BmobListener1 callback) {
        if (TextUtils.isEmpty(uId)) {
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), isGroup ? "groupId is null " : "uid is null"));
                return false;
            } else {
                throw new IllegalArgumentException(isGroup ? "groupId is null" : "uid is null");
            }
        } else if (TextUtils.isEmpty(nickName)) {
            if (callback != null) {
                callback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), isGroup ? "groupName is null " : "username is null"));
                return false;
            } else {
                throw new IllegalArgumentException(isGroup ? "groupName is null" : "username is null");
            }
        } else {
            return true;
        }
    }

    /**
     * 获取指定会话
     */
    public BmobIMConversation getConversation(String uid) {
        // Checks the memory cache, then loads from the database through BmobIMConversation.obtain;
        // putIfAbsent keeps a single cached instance per id.
        if (currentUid == null) {
            throw new IllegalArgumentException("current connect status is " + getCurrentConnectStatus().getMsg());
        }
        BmobIMConversation pcv;
        BmobIMConversation old;
        if ((pcv = conversationCache.get(uid)) != null) {
            return pcv;
        } else {
            pcv = BmobIMConversation.obtain(this, BmobIMDBManager.getInstance(currentUid).getConversation(uid));
            old = conversationCache.putIfAbsent(uid, pcv);
            return old == null ? pcv : old;
        }
    }

    /**
     * @param conversationType 会话类型
     * @param id               id
     * @param username         名称
     * @param imageUrl         头像
     * @param groupUrl         群组头像
     * @param tmp              是否临时会话
     * @param callback         回调
     */
    public BmobIMConversation createConversation(BmobIMConversationType conversationType, String id, String username, String imageUrl, String groupUrl, boolean tmp, ConversationListener callback) {
        // Any type other than PRIVATE or GROUP returns null without calling the callback.
        if (conversationType == BmobIMConversationType.PRIVATE) {
            return startPrivateConversation(new BmobIMUserInfo(id, username, imageUrl), tmp, callback);
        } else if (conversationType == BmobIMConversationType.GROUP) {
            return startGroupConversation(new BmobIMGroup(id, username, imageUrl, groupUrl), callback);
        }
        return null;

    }

    /**
     * 开始一个群会话
     */
    public BmobIMConversation startGroupConversation(BmobIMGroup groupInfo, ConversationListener callback) {
        // Throws before connecting, because currentUid is only set by onConnected.
        if (currentUid == null) {
            throw new IllegalArgumentException("current connect status is " + getCurrentConnectStatus().getMsg());
        }
        if (!checkParams(true, groupInfo.getGroupId(), groupInfo.getGroupName(), callback)) {
            return null;
        }

        //缓存群组信息
        if (!groupCache.containsKey(groupInfo.getGroupId())) {
            groupCache.put(groupInfo.getGroupId(), groupInfo);
        }

        BmobIMConversation tmp = new BmobIMConversation(BmobIMConversationType.GROUP.getValue(), groupInfo.getGroupId(), groupInfo.getGroupName(), groupInfo.getGroupUrl(), false);
        return BmobIMDBManager.getInstance(currentUid).getOrCreateConversation(tmp, new ConversationSaveCallback(this, callback));
    }

    /**
     * 开始一个私聊会话
     *
     * @param userInfo    会话的用户信息
     * @param isTransient 是否是临时会话窗口
     */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo userInfo, boolean isTransient, ConversationListener callback) {
        // Throws before connecting, because currentUid is only set by onConnected.
        if (currentUid == null) {
            throw new IllegalArgumentException("current connect status is " + getCurrentConnectStatus().getMsg());
        }
        if (!checkParams(false, userInfo.getUserId(), userInfo.getName(), callback)) {
            return null;
        }

        //更新昵称和头像url缓存
        BmobIMUserInfo qued = BmobIMDBManager.getInstance(currentUid).getUserInfo(userInfo.getUserId());
        // The database row is updated or inserted, then the cache entry is replaced, so the name
        // and avatar passed here win over any stored ones.
        if (qued != null) {
            userInfo.setId(qued.getId());
            long result = BmobIMDBManager.getInstance(currentUid).updateUserInfo(userInfo);
            IMLogger.debug("update dbId:" + result);
        } else {
            long dbId = BmobIMDBManager.getInstance(currentUid).insertUserInfo(userInfo);
            IMLogger.debug("insert dbId:" + dbId);
        }

        userInfoCache.put(userInfo.getUserId(), userInfo);

        BmobIMConversation privateConversation = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), userInfo.getUserId(), userInfo.getName(), userInfo.getAvatar(), isTransient);
        // A transient conversation goes to the callback at once and is returned unsaved; otherwise
        // the result of getOrCreateConversation is returned.
        if (isTransient) {
            if (callback != null) {
                callback.internalDone(privateConversation, null);//临时会话无需保存
            }
        } else {
            return BmobIMDBManager.getInstance(currentUid).getOrCreateConversation(privateConversation, new ConversationLoadCallback(this, callback));
        }
        return privateConversation;
    }

    /**
     * 开始一个私聊会话
     *
     * @param userInfo 会话的用户信息
     */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo userInfo, ConversationListener callback) {
        // Same as the three-argument form with isTransient set to false.
        return startPrivateConversation(userInfo, false, callback);
    }

    /**
     * 获取所有会话列表
     */
    public List<BmobIMConversation> loadAllConversation() {
        // These data methods use the preference uid as a fallback, so they work from the last
        // stored user before connecting; with no uid they return null, 0 or do nothing.
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return null;
        }
        return BmobIMDBManager.getInstance(cUid).getAllConversation();
    }

    public void deleteConversation(String uid) {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return;
        }
        BmobIMDBManager.getInstance(cUid).deleteConversation(uid);
    }

    public void deleteConversation(BmobIMConversation si) {
        deleteConversation(si.getConversationId());
    }

    /**
     * 清空所有会话
     */
    public void clearAllConversation() {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return;
        }
        BmobIMDBManager.getInstance(cUid).clearAllConversion();
    }

    public void updateConversation(BmobIMConversation c) {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return;
        }
        BmobIMDBManager.getInstance(cUid).insertOrReplaceConversation(c);
    }


    public long getUnReadCount(String type) {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return 0L;
        }
        return BmobIMDBManager.getInstance(cUid).getUnReadCount(type);
    }

    public long getAllUnReadCount() {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return 0L;
        }
        return BmobIMDBManager.getInstance(cUid).getAllUnReadCount();
    }

    public void updateBatchUserInfo(List<BmobIMUserInfo> users) {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return;
        }
        BmobIMDBManager.getInstance(cUid).updateBatchUserInfo(users);
    }

    public BmobIMUserInfo getUserInfo(String uid) {
        String cUid = getCurrentUid();
        if (TextUtils.isEmpty(cUid)) {
            return null;
        }
        return BmobIMDBManager.getInstance(cUid).getUserInfo(uid);
    }

    /**
     * 注册网络变化、解锁和重连广播
     */
    void registerConnectReceiver() {
        // The receiver is notified of connectivity changes, device unlock and the SDK's own
        // reconnect broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("cn.bmob.action.RECONNECT");
        context.registerReceiver(connectChangeReceiver, filter);
    }

    void unregisterConnectReceiver() {
        try {
            if (connectChangeReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and printed.
                context.unregisterReceiver(connectChangeReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接成功后保存用户id和socket，加载缓存并定时启动心跳
     */
    void onConnected(String uid, AsyncSocket asyncSocket) {
        // The uid and socket are stored and the count reset before setConnectStatus(CONNECTED), so
        // the listener sees the new state, and the pending retry is removed.
        currentUid = uid;
        PreferenceHelper.getInstance(BmobIMClient.PREF_NAME).putString("uid", uid);
        socket = (AsyncNetworkSocket) asyncSocket;
        reconnectCount = 0;
        setConnectStatus(ConnectionStatus.CONNECTED);
        socket.setClosedCallback(new SocketClosedCallback(this));
        dbManager = BmobIMDBManager.getInstance(uid);
        // Caches are filled from this user's database, and these entries overwrite any cached
        // entry with the same id.
        for (BmobIMConversation conversation : dbManager.getAllConversation()) {
            conversationCache.put(conversation.getConversationId(), conversation);
        }
        for (BmobIMUserInfo info : dbManager.getAllUserInfo()) {
            userInfoCache.put(info.getUserId(), info);
        }
        IMLogger.info("startNextHeartbeat:" + context.getPackageName());
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.setPackage(context.getPackageName());
        // The same request code 0 and intent give the same PendingIntent, so cancel removes the
        // earlier alarm before it is scheduled again.
        PendingIntent service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(service);
        //心跳间隔，单位秒
        long interval = PreferenceHelper.getInstance(BmobIMClient.PREF_NAME).getLong(SP_HANDSHAKE);
        // The first heartbeat fires at once and then repeats every interval seconds. Example:
        // SP_HANDSHAKE 30 gives 30000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval * 1000L, service);
        cancelReconnect();
    }

    /**
     * BmobIMService连接后的回调
     */
    void onImServiceCalled(int code) {
        IMLogger.info("onImServiceCalled:" + code);
    }

    /**
     * 连接成功后查询离线消息，查询完成后回调连接结果
     */
    void intervalQuery(String uid, ConnectListener listener) {
        // OfflineMessagesHandler receives the listener and uid, so the connect listener is called
        // once the offline fetch completes.
        requestManager.fetchOfflineMessages(uid, new OfflineMessagesHandler(this, listener, uid));
    }

    void requestServerAddress(String uId, ConnectListener callback) {
        // Same request chain as startConnect, but without cancelling a retry or setting
        // CONNECTING.
        RequestManager.getInstance(context).fetchServerAddress(uId, new ConnectAddressCallback(this, uId, new AuthConnectListener(this, uId, callback)));
    }

    void connectSocket(String host, int port, String uId, AuthListener listener) {
        // The connect runs on AsyncServer's default reactor, and SocketConnectCallback receives
        // the uid and auth listener.
        AsyncServer.getDefault().connectSocket(host, port, new SocketConnectCallback(this, uId, listener));
    }

    /**
     * 出现需要重连的错误时，1s后重连
     */
    void reconnectOnError(int code) {
        // Example: ERROR_SDK_SOCKET_CLOSE replaces any pending retry with one due in 1000 ms. This
        // path does not touch reconnectCount, so the six-retry limit in setConnectStatus does not
        // apply.
        if (reconnectErrorCodes != null && reconnectErrorCodes.contains(code)) {
            cancelReconnect();
            reconnectRunnable = new ReconnectRunnable(this);
            mainHandler.postDelayed(reconnectRunnable, 1000L);
            return;
        }
        IMLogger.debug("this error(" + code + ") cannot notify ReconnectRunnable.");
    }

}

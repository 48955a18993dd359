/*
 * Process-wide registry of in-flight socket requests, plus the HTTP calls that look up the IM
 * server address and fetch offline messages. Requests get short sequence ids from nextId, are
 * added to a list guarded by its own monitor, and can be looked up by id or type and removed when
 * handled. The HTTP calls run asynchronously on the library's default client, and their callbacks
 * report to the supplied listeners.
 */
package cn.bmob.newim.core.request;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.listener.QueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestManager {

	/** 系统属性：IM服务器的地址，默认为https://im.service.example */
	public static final String HOST_PROPERTY = "bmob.im.host";

	/**
	 * Volatile so double-checked locking in getInstance publishes a fully built instance. Only the
	 * first caller's context is used, and later contexts are ignored.
	 */
	private static volatile RequestManager instance;
	// 用于创建单例的lock
	private static Object lock = new Object();

	private Context context;
	/**
	 * Starts at 0, so the first id handed out is 1.
	 */
	private AtomicInteger sequence = new AtomicInteger(0);
	/**
	 * Every access goes through synchronized(commands), because requests are added and removed
	 * from different threads.
	 */
	private final List<Request> commands = new ArrayList<Request>();

	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RequestManager(context);
				}
			}
		}
		return instance;
	}

	private RequestManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public final Request addCommand(Request command) {
		synchronized (commands) {
			commands.add(command);
		}
		return command;
	}
	
	/**
	 * The lookup and the removal take the lock separately. If no request has this id, remove(null)
	 * finds no null entry and the list is unchanged.
	 */
	public final void removeCommand(int id) {
		Request command = findById(id);
		synchronized (commands) {
			commands.remove(command);
		}
	}

	/**
	 * Returns the first request with a matching id, or null. The short id is widened to int for
	 * the comparison.
	 */
	public final Request findById(int id) {
		Request res = null;
		synchronized (commands) {
			for (int i = 0, len = commands.size(); i < len; i++) {
				Request c = commands.get(i);
				if (c.getId() == id) {
					res = c;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Returns the earliest-added request of the given type, so with several heartbeats pending it
	 * finds the oldest.
	 */
	public final Request findByType(CommandType type) {
		Request res = null;
		synchronized (commands) {
			for (int i = 0, len = commands.size(); i < len; i++) {
				Request c = commands.get(i);
				if (c.getType() == type) {
					res = c;
					break;
				}
			}
		}
		return res;
	}

	public final Request newHandshake() {
		return addCommand(new HandshakeCommand(nextId()));
	}
	
	/**
	 * The int counter is narrowed to short. After 32767 the next id is -32768, and ids repeat
	 * every 65536 calls.
	 */
	public final short nextId() {
		return (short)sequence.incrementAndGet();
	}

	/**
	 * 获取服务器地址
	 * @param appKey
	 * @param listener
	 */
	public final void fetchServerAddress(String appKey, QueryListener listener) {
		// The host can be overridden with the bmob.im.host system property. The appKey is appended
		// as given, without URL encoding.
		String url = System.getProperty(HOST_PROPERTY, "https://im.service.example") + "/getServer?key=" + appKey;
		IMLogger.debug("Url:\n" + url);
		AsyncHttpGet get = new AsyncHttpGet(url);
		AsyncHttpClient.getDefaultInstance().executeString(get, new ServerAddressCallback(this, listener));
	}

	/** 进行网络请求获取离线消息
	 * fetchOfflineMessages:
	 * @param uid
	 * @param listener
	 */
	public final void fetchOfflineMessages(String uid, OfflineMessagesQueryListener listener) {
		// The checks run in order: context, then app key, then uid. The first one that fails
		// reports to the listener and returns without any HTTP request.
		if(context == null ) {
			listener.internalDone(new BmobException("context is null,You must call BmobIM.init(context) before using BmobIM library."));
			return;
		}
		String appKey = ConnectionHelper.getAppKey(context);
        if(TextUtils.isEmpty(appKey)){
        	listener.internalDone(new BmobException("please write Bmob_APP_KEY in AndroidManifest.xml"));
        	return;
        }
        if(TextUtils.isEmpty(uid)) {
        	listener.internalDone(new BmobException("uid is null"));
        	return;
        }
        // The version saved by OfflineMessagesCallback for this uid is sent so the query is tied
        // to the last recorded point.
        long version = PreferenceHelper.getInstance(uid).getLong("version");
        
        IMLogger.debug("local version:" + version);
        // uid and appKey are concatenated without URL encoding, so characters such as '&' in them
        // would change the query.
        String url = System.getProperty(HOST_PROPERTY, "https://im.service.example") + "/getOfflineMsg?id=" + uid + "&appKey=" + appKey + "&version=" + version;
		AsyncHttpGet get = new AsyncHttpGet(url);
		AsyncHttpClient.getDefaultInstance().executeString(get, new OfflineMessagesCallback(this, listener, uid));
	}
}

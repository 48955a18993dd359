/*
 * Handles the HTTP response for the offline-message query. It either records a new version for the
 * user or converts each returned message into an event for the listener. The stored "version"
 * preference is what RequestManager.fetchOfflineMessages sends on the next query.
 */
package cn.bmob.newim.core.request;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfflineMessagesCallback extends AsyncHttpClient.StringCallback {
	private OfflineMessagesQueryListener listener;
	private String userId;

	OfflineMessagesCallback(RequestManager manager, OfflineMessagesQueryListener listener, String userId) {
		super();
		this.listener = listener;
		this.userId = userId;
	}

	@Override
	public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
		// A transport failure, such as no connection or a timeout, reaches the listener as a
		// BmobException and nothing is parsed.
		if (e != null) {
			listener.internalDone(new BmobException(e));
			return;
		}
		try {
			int code = response.code();
			// For any non-200 status, the HTTP code and the raw body text are passed as the error,
			// and the stored version is left unchanged.
			if (code != 200) {//返回错误信息
				listener.internalDone(new BmobException(code, result));
				return;
			}
			IMLogger.logResponse(result);
			JSONObject jsonObject = new JSONObject(result);
			// A reply that has a "type" key is treated as a version-only answer. Its "version" is
			// saved, and the listener gets internalDone(null) with no message list.
			if(jsonObject.has("type")){
				long version = jsonObject.getLong("version");
				PreferenceHelper.getInstance(userId).putLong("version", version);
				listener.internalDone(null);
			}else {
				// getJSONArray throws if "results" is missing, which lands in the catch below. An
				// empty array yields an empty event list and leaves the version unchanged.
				JSONArray results = jsonObject.getJSONArray("results");
				List events = new ArrayList<>();
				if(null!=results && results.length()>0){
					int length=results.length();
					for(int i=0;i<length;i++){
						JSONObject json=results.getJSONObject(i);
						BmobIMMessage message = new BmobIMMessage(json);
						//以最后一条消息的时间戳更新缓存的时间戳
						if(i==length-1){
							PreferenceHelper.getInstance(userId).putLong("version", message.getCreateTime());
						}
						// Each message is wrapped through the client's getOrCreateMessageEvent for
						// this user, in server order.
						events.add(BmobIMClient.getInstance().getOrCreateMessageEvent(userId,message));
					}
				}
				listener.internalDone(events, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.internalDone(new BmobException(ex));
		}
	}
}

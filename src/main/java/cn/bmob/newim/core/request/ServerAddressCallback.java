/*
 * Handles the HTTP reply to the server-address lookup. It checks the JSON "ok" flag, saves the
 * heartbeat interval under the shared "bmobim" preferences and passes the server address to the
 * listener. Otherwise it forwards the server's error text.
 */
package cn.bmob.newim.core.request;

import cn.bmob.newim.listener.QueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

final class ServerAddressCallback extends AsyncHttpClient.StringCallback {
	private QueryListener listener;

	ServerAddressCallback(RequestManager manager, QueryListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
		if (e != null) {
			listener.internalDone(new BmobException(e));
			return;
		}
		try {
			// The status code is only logged, so a non-200 reply is still parsed as JSON and
			// judged by its "ok" field.
			IMLogger.debug(response.code() + "\n" + response.message());
			JSONObject jsonObject = new JSONObject(result);
			String ok = jsonObject.getString("ok");
			// Only the exact string "yes" counts as success. A missing "ok" key throws and is
			// reported through the catch.
			if (ok.equals("yes")) {
				// optString yields an empty string when "server" is absent, so the listener can
				// receive "" on success.
				String serverAddress = jsonObject.optString("server");
				long handshakeTime = jsonObject.optLong("handshakeTime");
				// A missing "handshakeTime" stores 0. The value is kept under the fixed "bmobim"
				// key, not per user.
				PreferenceHelper.getInstance("bmobim").putLong("handshake", handshakeTime);
				listener.internalDone(serverAddress, null);
			} else {
				// A failure reply without "msg" throws, and the listener then gets that
				// JSONException instead of a server message.
				String msg = jsonObject.getString("msg");
				listener.internalDone(new BmobException(msg));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.internalDone(new BmobException(ex));
		}
	}
}

/*
 * Sends one heartbeat per start intent on the IntentService worker thread. A null intent is
 * ignored. When BmobIMClient has no instance, that round initializes the client instead of sending
 * a heartbeat.
 */
package cn.bmob.newim.core.service;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.util.IMLogger;

/**
 * 
 * @ClassName: HeartBeatService
 * @Description: 心跳服务
 */
public class HeartBeatService extends IntentService {

	public HeartBeatService() {
		super("BMOB_HEARTBEAT_SERVICE");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		IMLogger.info("---HeartBeatService--->"+"发送心跳...");
		if( BmobIMClient.getInstance() == null ){
			BmobIMClient.init(getApplicationContext());
		}else{
			BmobIMClient.getInstance().sendHeartbeat();
		}
		
	}

}

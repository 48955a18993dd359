package cn.bmob.newim.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** 设置心跳的起始时间的广播接收器
 *
 */
public class HeartbeatReceiver extends BroadcastReceiver {

	public HeartbeatReceiver() {}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		Intent localIntent = new Intent(paramContext, ConnectChangeReceiver.class);
		localIntent.setAction("cn.bmob.action.RECONNECT");
		localIntent.setPackage(paramContext.getPackageName());
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, 0);
		AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);
		long beginTime = SystemClock.elapsedRealtime()+1000;
		localAlarmManager.cancel(localPendingIntent);
		localAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, beginTime, localPendingIntent);
	}

}

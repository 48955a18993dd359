/*
 * On any broadcast, schedules a single alarm that sends the RECONNECT action to
 * ConnectChangeReceiver, limited to this app's package. The alarm fires one second later on the
 * elapsed-realtime clock and wakes the device if needed.
 */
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
	public void onReceive(Context context, Intent intent) {
		Intent reconnectIntent = new Intent(context, ConnectChangeReceiver.class);
		reconnectIntent.setAction("cn.bmob.action.RECONNECT");
		reconnectIntent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reconnectIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long beginTime = SystemClock.elapsedRealtime()+1000;
		// Cancelling the matching pending intent first means repeated broadcasts keep one alarm,
		// pushed back to the latest time, instead of stacking.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, beginTime, pendingIntent);
	}

}

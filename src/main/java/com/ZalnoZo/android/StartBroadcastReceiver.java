/*
 * Starts PushService when the device reports boot completed, sending an ACTION_RUN intent aimed at
 * that class; any other broadcast action is ignored, and the action comparison ignores case.
 */
package com.ZalnoZo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartBroadcastReceiver extends BroadcastReceiver {
	//开机完成的广播动作
	private static final String BOOT_ACTION = Intent.ACTION_BOOT_COMPLETED;

	@Override
	public void onReceive(Context context, Intent intent) {
		//当启动类型为开机启动时
		if (intent.getAction().equalsIgnoreCase(BOOT_ACTION)) {
			//启动指定的服务
			Intent runIntent = new Intent(Intent.ACTION_RUN);
			runIntent.setClass(context, PushService.class);
			context.startService(runIntent);
		}
	}
}

package com.dalsalix.things;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that EuMainActivity.registerCleanerService sets and checks for new
 * messages and reward topics.
 */
public class SysBCReceiver extends BroadcastReceiver {
	public static final String TIMER_ACTION = "com.dalsalix.assist.timer_action";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TIMER_ACTION.equals(intent.getAction())) {
			AlarmTask.checkTimer(context);
		}
	}
}

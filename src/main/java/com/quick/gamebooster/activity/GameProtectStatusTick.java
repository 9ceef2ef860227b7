/*
 * Timer task that GameProtectActivity runs every two seconds. It reads the device temperature on
 * the timer thread, then posts GameProtectStatusUpdate so the views are changed on the UI thread.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.ThermalHelper;

import java.util.TimerTask;

class GameProtectStatusTick extends TimerTask {
	final GameProtectActivity activity;

	GameProtectStatusTick(GameProtectActivity protectActivity) {
		super();
		activity = protectActivity;
	}

	@Override
	public void run() {
		final int temperature = ThermalHelper
				.getDeviceTemperature(activity);
		TaskExecutor.runOnUiThread(new GameProtectStatusUpdate(this, temperature));
	}
}

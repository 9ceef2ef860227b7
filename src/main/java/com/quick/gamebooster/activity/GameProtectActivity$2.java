package com.quick.gamebooster.activity;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.ThermalHelper;

import java.util.TimerTask;

/**
 * Timer tick: reads the temperature on the Timer thread, then hands it to the UI thread.
 */
class GameProtectActivity$2 extends TimerTask {
	final GameProtectActivity activity;

	GameProtectActivity$2(GameProtectActivity protectActivity) {
		super();
		activity = protectActivity;
	}

	@Override
	public void run() {
		final int temperature = ThermalHelper
				.getDeviceTemperature(activity);
		TaskExecutor.runOnUiThread(new GameProtectActivity$2$1(this, temperature));
	}
}

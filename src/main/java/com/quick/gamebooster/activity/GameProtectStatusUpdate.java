/*
 * Refreshes the temperature, memory and battery rows on the UI thread with values gathered per
 * tick. Once originalTemperature is above zero, the shown temperature is the lower of it and the
 * new reading: an original of 45 and a reading of 48 shows 45℃. The memory total uses
 * formatSizeByteRoundDataUp, where the first fill in loadProtectData uses formatFileSize.
 */
package com.quick.gamebooster.activity;

import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.traffic.BatteryMonitor;
import com.quick.gamebooster.util.FileSizeFormatter;
import com.quick.gamebooster.util.BoostAppStore;

class GameProtectStatusUpdate implements Runnable {
	final GameProtectStatusTick task;
	/**
	 * Read on the timer thread before this runnable was posted, so reading the sensor does not
	 * block the UI thread.
	 */
	final int temperature;
	
	GameProtectStatusUpdate(GameProtectStatusTick timerTask, int deviceTemperature)
    {
        super();
        task=timerTask;
        temperature=deviceTemperature;
    }

	/**
	 * Available memory and battery capacity are read here on the UI thread, not in the timer task.
	 */
	@Override
	public void run() {
        ((TextView) task.activity.findViewById(android.widget.TextView.class, R.id.tvTemperature)).setText((task.activity.originalTemperature <= 0L ? temperature : Math.min(temperature, task.activity.originalTemperature)) + "\u2103");
        ((TextView) task.activity.findViewById(android.widget.TextView.class, R.id.tvMemory)).setText((new StringBuilder()).append(FileSizeFormatter.formatFileSize(task.activity, BoostAppStore.available(), true, "0B")).append("/").append(FileSizeFormatter.formatSizeByteRoundDataUp(task.activity, BoostAppStore.total(), true, true)).toString());
        ((TextView) task.activity.findViewById(android.widget.TextView.class, R.id.tvElectric)).setText((new StringBuilder()).append(BatteryMonitor.availBatteryCapacity()).append("/").append(BatteryMonitor.batteryCapacity()).append("mAh").toString());
    }
	
}

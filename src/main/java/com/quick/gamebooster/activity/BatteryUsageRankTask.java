/*
 * Builds the battery usage ranking on a background thread. It loads the saved stats into the
 * screen's data field, sums every record's size into totalConsumption and gives each record a
 * one-decimal share of peakTx in proportion to its size. It then sorts the records with
 * UsageDescComparator and posts them to BatteryUsageRankApplier on the UI thread.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.SpeedRecord;
import com.quick.gamebooster.traffic.BatteryMonitor;

import java.util.Collections;
import java.util.List;

class BatteryUsageRankTask implements Runnable {
	final GameProtectBatteryUsageRankActivity activity;

	BatteryUsageRankTask(GameProtectBatteryUsageRankActivity rankActivity) {
		super();
		activity=rankActivity;
	}

	@Override
	public void run() {
		activity.data = BatteryMonitor.instance().loadData();
		final List<SpeedRecord> rank = activity.data.records;

		for (SpeedRecord record : rank) {
			// The sum adds onto the field's current value, which starts at zero as a Java field
			// default.
			activity.totalConsumption += record.size;
		}
		double totalPercent = 0;
		for (int j = 0; j < rank.size(); j++) {
			// Example: a size of 30 out of a total of 100 with peakTx 25 gives round(0.3 × 25 ×
			// 10) / 10 = 7.5. A total of 0 gives NaN, which Math.round turns into 0.
			double percent = Math.round(Double.valueOf(rank.get(j).size)
					/ Double.valueOf(activity.totalConsumption)
					* activity.data.peakTx * 10)
					/ 10d;

			// the last entry takes the remainder so the shares add up to the total
			if (j == rank.size() - 1) {
				// Rounded to one decimal: 25 - 7.5 gives 17.5.
				percent = Math.round((activity.data.peakTx - totalPercent) * 10) / 10d;
			} else {
				totalPercent += percent;
			}
			rank.get(j).percent = percent;
		}
		// Sorting comes after the percents, so the remainder went to the last record in load
		// order, not to the smallest.
		Collections.sort(rank, new UsageDescComparator(activity));
		TaskExecutor.runOnUiThread(new BatteryUsageRankApplier(this, rank));
	}
}

/*
 * Orders SpeedRecord entries by percent, from highest to lowest, for the battery usage rank.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.SpeedRecord;

import java.util.Comparator;

class UsageDescComparator implements Comparator<SpeedRecord> {
	
	final GameProtectBatteryUsageRankActivity activity;
	
	UsageDescComparator(GameProtectBatteryUsageRankActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * With lhs 30 and rhs 12 it returns -1, so 30 sorts first.
	 */
	@Override
	public int compare(SpeedRecord lhs, SpeedRecord rhs) {
		// descending by usage; equal values compare as equal
		return lhs.percent > rhs.percent ? -1 : (lhs.percent < rhs.percent ? 1 : 0);
	}

}

/*
 * Holds a session's last start and stop timestamps in milliseconds.
 */
package com.quick.gamebooster.traffic;

class TimeRecord {

	final AppUsageTracker owner;
	
	public TimeRecord(AppUsageTracker owner) {
		this.owner = owner;
	}
	
	long startTime;
	long stopTime;
	
}

/*
 * Captures the current year, month, week of year and day of week at construction, each read from a
 * separate Calendar.getInstance() call.
 */
package com.quick.gamebooster.traffic;

import java.util.Calendar;

class CalendarStamp {

	final AppUsageTracker owner;
	
	int year;
	int month;
	int weekOfYear;
	int dayOfWeek;

	public CalendarStamp(AppUsageTracker owner) {
		this.owner = owner;
		this.year = Calendar.getInstance().get(Calendar.YEAR);
		this.month = Calendar.getInstance().get(Calendar.MONTH);
		this.weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		this.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
}

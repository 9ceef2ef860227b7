/*
 * Named received and sent byte counts, stamped with the calendar year, month, week and weekday of
 * the moment the object was built.
 */
package com.quick.gamebooster.model;

import java.util.Calendar;

public class DateStamp
{
	public String name;
	public long rxBytes;
	public long txBytes;

	public int year;
	public int month;
	public int weekOfYear;
	public int dayOfWeek;


    public DateStamp(String name){
		this.name = name;
		this.year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is stored as 0; week of year and day of week
		// follow the default locale's calendar rules.
		this.month = Calendar.getInstance().get(Calendar.MONTH);
		this.weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		this.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }
}

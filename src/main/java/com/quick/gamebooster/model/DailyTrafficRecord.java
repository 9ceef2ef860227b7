package com.quick.gamebooster.model;

/**
 * One app's traffic on one day. type is 1 for a boost game and 2 for any other app; month is
 * zero-based like Calendar.MONTH; time is when the record was last written.
 */
public class DailyTrafficRecord
{
	public String packageName;
	public int type;
	public int year;
	public int month;
	public int day;
	public long bytes;
	public long time;

	public DailyTrafficRecord()
	{
	}

	public DailyTrafficRecord(String packageName, int type, int year, int month, int day, long bytes, long time)
	{
		this.packageName = packageName;
		this.type = type;
		this.year = year;
		this.month = month;
		this.day = day;
		this.bytes = bytes;
		this.time = time;
	}
}

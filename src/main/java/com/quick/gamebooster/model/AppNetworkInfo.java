package com.quick.gamebooster.model;

/**
 * One row of the old network monitor table: totalBytes is the month's traffic, todayBytes the
 * day's, and time when the row was last changed.
 */
public class AppNetworkInfo
{
	public String packageName;
	public int type;
	public long trafficInRun;
	public long todayBytes;
	public long totalBytes;
	public long appNetSpeed;
	public long appActionCount;
	public long time;
}

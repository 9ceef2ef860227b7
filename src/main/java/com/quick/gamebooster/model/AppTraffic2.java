package com.quick.gamebooster.model;

/**
 * One app's cumulative uid byte counts from a traffic sample.
 */
public class AppTraffic2
{
	public String packageName;
	public long rxBytes;
	public long txBytes;

	public AppTraffic2(String packageName, long rxBytes, long txBytes)
	{
		this.packageName = packageName;
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}
}

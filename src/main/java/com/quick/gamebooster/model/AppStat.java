package com.quick.gamebooster.model;

/**
 * One app's network speed sample in bytes per second: foreground is the receive (down) speed and
 * background the send (up) speed.
 */
public class AppStat
{
	public String packageName;
	public long foreground;
	public long background;

	public AppStat(String packageName, long foreground, long background)
	{
		this.packageName = packageName;
		this.foreground = foreground;
		this.background = background;
	}
}

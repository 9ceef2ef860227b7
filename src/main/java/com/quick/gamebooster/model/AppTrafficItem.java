/*
 * Traffic row holding label, path, package name, type, and separate received and sent byte counts.
 */
package com.quick.gamebooster.model;

public class AppTrafficItem extends TrafficBase
{
	public String label;
	public String path;
	public long rxBytes;
	public long txBytes;
	public String packageName;
	public int type;
}

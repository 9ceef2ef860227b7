/*
 * Traffic row with uid, label, path, package name and separate received, sent and total byte
 * counts.
 */
package com.quick.gamebooster.model;

public class TrafficEntry extends TrafficBase
{
	public String label;
	public String path;
	public long rxBytes;
	public long txBytes;
	public int uid;
	public long totalBytes;
	public String packageName;
}

/*
 * Name paired with a byte count; bytes starts at zero because there is no constructor.
 */
package com.quick.gamebooster.model;

public class AppTraffic
{
	public String name;
	public long bytes;
}

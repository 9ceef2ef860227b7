/*
 * Name paired with a byte total, both set by the only constructor.
 */
package com.quick.gamebooster.model;

public class NamedValue
{
	public String name;
	public long bytes;


	public NamedValue(String name, long bytes)
	{
		this.name = name;
		this.bytes = bytes;
	}
}

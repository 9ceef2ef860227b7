/*
 * Pairs a count with a byte total; the no-argument constructor starts both at zero.
 */
package com.quick.gamebooster.model;

public class CountedBytes
{
	public int count;
	public long bytes;

	public CountedBytes()
	{
		count = 0;
		bytes = 0;
	}


	public CountedBytes(int count, long bytes)
	{
		this.count = count;
		this.bytes = bytes;
	}
}

/*
 * Collects one session's total received and sent bytes, its duration, and a list of AppTraffic2
 * items appended through add.
 */
package com.quick.gamebooster.model;

import java.util.ArrayList;

public class TrafficSession
{
	public long rxBytes = 0;
	public long txBytes = 0;
	/**
	 * Defaults to 1000 ms rather than zero until setDuration replaces it.
	 */
	public long durationMs = 1000;

	public ArrayList trafficList = new ArrayList();

	public void setTotalBytes(long rxBytes, long txBytes)
	{
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}

	public void add(AppTraffic2 item)
	{
		trafficList.add(item);
	}

	public void setDuration(long durationMs)
	{
		this.durationMs = durationMs;
	}
}

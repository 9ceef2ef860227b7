/*
 * Holds one direction's last two cumulative byte readings and their difference for TrafficCounter.
 */
package com.quick.gamebooster.traffic;

class TrafficSample
{
	long deltaBytes;
	long currentBytes;
	long previousBytes;
	final TrafficManager owner;
	
	public TrafficSample(TrafficManager owner)
	{
		this.owner = owner;
		deltaBytes = 0;
		currentBytes = 0;
		previousBytes = 0;
	}
}

/*
 * Turns cumulative per-uid receive and send counters into per-update deltas, then sums both deltas
 * into totalBytes.
 */
package com.quick.gamebooster.traffic;

class TrafficCounter
{
	TrafficSample rxSample; //接收
	TrafficSample txSample;	//发送
	long totalBytes;
	final TrafficManager owner;
	
	public TrafficCounter(TrafficManager owner)
	{
		this.owner = owner;
		rxSample = new TrafficSample(owner);
		txSample = new TrafficSample(owner);
		totalBytes = 0;
	}
	
	private void updateRxSample(long uidrx)
	{
		rxSample.previousBytes = rxSample.currentBytes;
		rxSample.currentBytes = uidrx;
		// A previous value of zero means there was no earlier reading, so the delta is zero
		// instead of the whole counter. For example, a first reading of 5000 gives 0, and a next
		// reading of 5600 gives 600.
		if (rxSample.previousBytes == 0)
		{
			rxSample.previousBytes = rxSample.currentBytes;
		}
		rxSample.deltaBytes = rxSample.currentBytes - rxSample.previousBytes;
	}
	
	private void updateTxSample(long uidtx)
	{
		txSample.previousBytes = txSample.currentBytes;
		txSample.currentBytes = uidtx;
		if (txSample.previousBytes == 0)
		{
			txSample.previousBytes = txSample.currentBytes;
		}
		txSample.deltaBytes = txSample.currentBytes - txSample.previousBytes;
	}
	
	public void updateTrafficBytes(long uidrx, long uidtx)
	{
		updateRxSample(uidrx);
		updateTxSample(uidtx);
		totalBytes = rxSample.deltaBytes + txSample.deltaBytes;
	}
}

/*
 * Callbacks for the start, the periodic average updates and the end of a latency test.
 */
package com.quick.gamebooster.util;

public interface LatencyListener {
	void onTestStart();
	void onLatencyUpdate(long latency);
	void onTestEnd(boolean success, long latency);
}

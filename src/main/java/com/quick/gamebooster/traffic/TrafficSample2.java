/*
 * Per-game byte counters updated on each sample: current and previous rx/tx totals, deltas against
 * the previous sample and the first-sample baseline, and a sticky 2 MiB threshold flag.
 */
package com.quick.gamebooster.traffic;

class TrafficSample2 {
	final GameKiller owner;
	long rxBytes;  	// 上次流量
	long txBytes;	// 上次流量
	long totalBytes;
	long prevRx;
	long prevTx; 
	long prevTotal;
	
	long baseline;  // 基线
	boolean firstSample;	// 是否是第一次采样
	boolean overThreshold; // 流量超出阈值
	long thresholdValue;   // 最初达到阈值时的数值
	
	long lastDelta;  // 上次流量变化
	long curDelta;   // 本次流量变化
	long sessionDelta; // 本次session的流量变化
	
	public TrafficSample2(GameKiller gk) {
		owner = gk;
		firstSample = true;
		overThreshold = false;
		thresholdValue = 0;
		curDelta = 0;
	}
}

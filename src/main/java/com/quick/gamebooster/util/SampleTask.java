/*
 * TimerTask that takes one traffic sample from its TrafficSampler on each timer tick.
 */
package com.quick.gamebooster.util;

import java.util.TimerTask;

class SampleTask extends TimerTask {
	
	final TrafficSampler sampler;
	
	SampleTask(TrafficSampler sampler) {
		this.sampler = sampler;
	}
	
	@Override
	public void run() {
		sampler.sampleTraffic();
	}
}

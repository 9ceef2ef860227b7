/*
 * Background loop that calls the activity's stopReceiver with null arguments every five seconds
 * until running is cleared.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.TrafficRecord;

class NetworkSpeedRefresher implements Runnable {
	final LionNetworkSpeedBoostActivity activity;
	TrafficRecord cachedInfo;
	boolean running;

	NetworkSpeedRefresher(LionNetworkSpeedBoostActivity activity) {
		this.activity = activity;
		running = true;
	}

	public void run() {
		while (running) {
			synchronized (this) {
				try {
					wait(5000);
					// Checked again after the wait, so a stop that arrives during the wait skips
					// the call.
					if (!running) {
						break;
					}
					this.activity.stopReceiver.onReceive(null, null);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}

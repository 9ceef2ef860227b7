/*
 * Background loop that calls the activity's callbackReceiver with null arguments every five
 * seconds until running is cleared.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.TrafficRecord;

class PowerBoostCommonRefresher implements Runnable {
	final PowerBoostCommonActivity activity;
	TrafficRecord info;
	boolean running;

	PowerBoostCommonRefresher(PowerBoostCommonActivity activity) {
		this.activity = activity;
		running = true;
	}

	public void run() {
		while (running) {
			synchronized (this) {
				try {
					wait(5000);
					// Checked again after the wait, so a stop that arrives meanwhile skips the
					// call.
					if (!running) {
						break;
					}
					this.activity.callbackReceiver.onReceive(null, null);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}

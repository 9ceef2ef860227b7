/*
 * Runs the same five-second loop as the other refreshers, here calling PowerBoostActivity's
 * callbackReceiver with null arguments until running is cleared.
 */
package com.quick.gamebooster.activity;

class PowerBoostRefresher implements Runnable {
	final PowerBoostActivity activity;
	AppItem item;
	boolean running;

	PowerBoostRefresher(PowerBoostActivity activity) {
		this.activity = activity;
		running = true;
	}

	public void run() {
		while (running) {
			synchronized (this) {
				try {
					wait(5000);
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

/*
 * Runnable that finishes the golden egg activity; it is scheduled one second after an ad click.
 */
package com.quick.gamebooster.activity;

class GoldenEggClickCloser implements Runnable {
	
	final GoldenEggAdListener listener;
	
	GoldenEggClickCloser(GoldenEggAdListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.finish();
	}
}

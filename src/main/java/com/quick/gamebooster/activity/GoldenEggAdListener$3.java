package com.quick.gamebooster.activity;

class GoldenEggAdListener$3 implements Runnable {
	
	final GoldenEggAdListener listener;
	
	GoldenEggAdListener$3(GoldenEggAdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Runs 1 second after an ad click and closes the ad activity.
	 */
	@Override
	public void run() {
		listener.activity.finish();
	}
}

package com.quick.gamebooster.activity;

/**
 * Posted to the UI thread so that notifyDataSetChanged runs on the thread Android requires.
 */
class AdapterRefreshTask implements Runnable {
	final PowerBoostCommonAdapter adapter;

	AdapterRefreshTask(PowerBoostCommonAdapter owner) {
		this.adapter = owner;
	}

	public void run() {
		this.adapter.notifyDataSetChanged();
	}
}

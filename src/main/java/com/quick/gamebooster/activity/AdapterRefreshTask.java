package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.TrafficRecord;

import java.util.List;

/**
 * Posted to the UI thread so that the items change and notifyDataSetChanged runs on the thread
 * Android requires.
 */
class AdapterRefreshTask implements Runnable {
	final PowerBoostCommonAdapter adapter;
	final List<TrafficRecord> newItems;

	AdapterRefreshTask(PowerBoostCommonAdapter owner, List<TrafficRecord> newItems) {
		this.adapter = owner;
		this.newItems = newItems;
	}

	public void run() {
		this.adapter.items.clear();
		this.adapter.items.addAll(newItems);
		this.adapter.notifyDataSetChanged();
	}
}

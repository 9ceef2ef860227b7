/*
 * Puts a finished battery usage ranking onto the rank screen and runs on the UI thread, posted
 * there by BatteryUsageRankTask. If the list has entries, it refreshes the ad, hands the records
 * to the activity through notifyChange and hides the loading text. If the list is empty, it hides
 * the scroll view and reuses the loading text to show the empty-list tip.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.SpeedRecord;
import com.quick.gamebooster.view.ListScrollView;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

class BatteryUsageRankApplier implements Runnable {
	final List list;
	/**
	 * This is the task, not the screen; the screen is reached as activity.activity.
	 */
	final BatteryUsageRankTask activity;

	BatteryUsageRankApplier(BatteryUsageRankTask task, List rank) {
		super();
		activity = task;
		list = rank;
	}

	@Override
	public void run() {

		if (list.size() > 0) {
			activity.activity.adView.refreshAD();
			// The cast needs the list to be an ArrayList at run time, or this line throws
			// ClassCastException.
			activity.activity.notifyChange((ArrayList<SpeedRecord>) list);
			((TextView) ViewCache.get(activity.activity
					.getWindow().getDecorView(),
					R.id.loading_view))
					.setVisibility(View.GONE);
		} else {
			((ListScrollView) ViewCache.get(
					activity.activity
					.getWindow().getDecorView(),
					R.id.gameboost_scrollview))
					.setVisibility(View.GONE);
			((TextView) ViewCache.get(activity.activity
					.getWindow().getDecorView(),
					R.id.loading_view))
					.setText(R.string.no_list_tips);
		}
	}
}

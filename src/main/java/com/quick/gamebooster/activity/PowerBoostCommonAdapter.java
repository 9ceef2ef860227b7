/*
 * Grid adapter for the power boost selection screen. It owns its own copy of the TrafficRecord
 * list, which setData replaces on the UI thread through AdapterRefreshTask. Each cell shows the
 * app icon, the app name, and a checked or unchecked mark taken from the record's active flag.
 * Taps go to ItemClickListener, which finds the record through the position stored in the
 * container tag, flips its active flag and refreshes this adapter.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

class PowerBoostCommonAdapter extends BaseAdapter {
	/**
	 * AdapterRefreshTask replaces the contents on the UI thread; ItemClickListener changes only
	 * the records' active flags.
	 */
	public List<TrafficRecord> items = new ArrayList<TrafficRecord>();
	final PowerBoostCommonActivity activity;

	public PowerBoostCommonAdapter(PowerBoostCommonActivity activity,
			List<TrafficRecord> newItems) {
		this.activity = activity;
		// Copies the given list, so later changes to the caller's list do not reach the adapter.
		this.items.addAll(newItems);
	}

	/**
	 * The list is copied at once, and the contents change on the UI thread together with the
	 * refresh, so this may be called from a worker thread.
	 */
	public void setData(List<TrafficRecord> newItems) {
		TaskExecutor.runOnUiThread(new AdapterRefreshTask(this, new ArrayList<TrafficRecord>(newItems)));
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.net_speed_stop_grid_item, parent, false);

			// One listener per inflated cell. It reads the position from the tag set at the end of
			// getView, so a recycled cell still reports the right record.
			final View.OnClickListener clickListener = new ItemClickListener(this);
			((RelativeLayout) ViewCache.get(convertView, R.id.rel_container))
					.setOnClickListener(clickListener);
		}
		TrafficRecord entry = items.get(position);

		((ImageView) ViewCache.get(convertView, R.id.process_icon))
				.setImageDrawable(AppManagerUtil.getPackageIcon(entry.name));
		((TextView) ViewCache.get(convertView, R.id.tvAppName))
				.setText(AppManagerUtil.getNameByPackage(this,
						activity.getApplicationContext(), entry.name));
		// Both branches set an image, so a recycled cell never keeps the previous record's mark.
		if (entry.active) {
			((ImageView) ViewCache.get(convertView, R.id.item_delete))
					.setImageResource(R.drawable.checked);
		} else {
			((ImageView) ViewCache.get(convertView, R.id.item_delete))
					.setImageResource(R.drawable.unchecked);
		}

		((RelativeLayout) ViewCache.get(convertView, R.id.rel_container))
				.setTag(Integer.valueOf(position));
		return convertView;
	}
}

/*
 * Grid adapter over the activity's selectedProcesses that shows only each process's package icon.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.view.ViewCache;

class NetworkSpeedResultAdapter extends BaseAdapter {
	final LionNetworkSpeedResultActivity activity;

	NetworkSpeedResultAdapter(LionNetworkSpeedResultActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return this.activity.selectedProcesses.size();
	}

	public Object getItem(int position) {
		return this.activity.selectedProcesses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the item the grid's layout
			// params without adding it to the parent; the adapter view adds it itself.
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.net_speed_stop_grid_item_result, parent, false);
		}
		// A reused view is bound again on every call, so the icon always matches the current
		// position.
		TrafficRecord entry = (TrafficRecord) this.activity.selectedProcesses.get(position);

		((ImageView) ViewCache.get(convertView, R.id.process_icon))
				.setImageDrawable(AppManagerUtil
						.getPackageIcon(entry.name));
		return convertView;
	}
}

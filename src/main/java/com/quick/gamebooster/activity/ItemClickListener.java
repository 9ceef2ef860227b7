/*
 * Flips the active flag of the tapped record, then sums over all active records to update the
 * activity's count, size and percent labels. Taps do nothing while the activity is stopping.
 */
package com.quick.gamebooster.activity;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.TrafficRecord;

import java.util.Iterator;

class ItemClickListener implements View.OnClickListener {
	final PowerBoostCommonAdapter adapter;

	ItemClickListener(PowerBoostCommonAdapter owner) {
		this.adapter = owner;
	}

	public void onClick(View view) {
		if (!adapter.activity.stopping) {
			long mtotalNum = 0;
			int num = 0;
			long totalCpuUsed = 0;

			// The position comes from the container tag that PowerBoostCommonAdapter sets on each
			// bind.
			int index = ((Integer) view.getTag()).intValue();
			if (adapter.items.get(index).active) {
				adapter.items.get(index).active = false;
			} else {
				adapter.items.get(index).active = true;
			}
			adapter.notifyDataSetChanged();

			TrafficRecord info;
			// Example: two active records with end values 10 and 15 show "25%". Their start values
			// are added and shown as a file size, and num shows 2.
			for (Iterator localIterator = adapter.items.iterator(); localIterator.hasNext();) {
				info = (TrafficRecord) localIterator.next();
				if (!info.active) {
					continue;
				}
				num++;
				totalCpuUsed = totalCpuUsed+  info.start;
				mtotalNum = mtotalNum + info.end;
			}

			((TextView) adapter.activity.rootView
					.findViewById(R.id.tv_cpu_result))
					.setText(mtotalNum + "%");

			adapter.activity.allNumText.setText(""
					+ Formatter.formatFileSize(adapter.activity.context,
							totalCpuUsed));
			adapter.activity.numText.setText(num + "");
		}
	}
}

/*
 * Adapter for the rows of SingleChoiceDialog, built from entry labels and optional summaries. Only
 * the row whose position equals checkedIndex gets the checked image. With -1 or an out-of-range
 * index, every row shows unchecked. setCheckedIndex only changes the field, so the dialog calls
 * notifyDataSetChanged to redraw.
 */
package com.quick.gamebooster.view.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {

	private Context context;

	private List items;
	private List summaries;
	private int checkedIndex = 0;

	public SingleChoiceAdapter(Context context, List items,
			List summaries, int checkedIndex) {
		this.context = context;
		this.items = items;
		this.summaries = summaries;
		this.checkedIndex = checkedIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CharSequence item = null;
		CharSequence summary = null;
		// A missing label or summary hides its TextView instead of leaving stale text from a
		// recycled row.
		if (items != null && items.size() > position) {
			item = (CharSequence) items.get(position);
		}
		

		if (summaries != null && summaries.size() > position) {
			summary = (CharSequence) summaries.get(position);
		}


		// Rows are inflated once and then reused. All three views are reset below for the new
		// position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.single_choice_layout, null);

		}

		TextView summary1 = (TextView) convertView.findViewById(R.id.summary1);
		if (item == null) {
			summary1.setVisibility(View.GONE);
		} else {
			summary1.setText(item);
			summary1.setVisibility(View.VISIBLE);
		}
		
		TextView summary2 = (TextView) convertView.findViewById(R.id.summary2);
		if (summary == null) {
			summary2.setVisibility(View.GONE);
		} else {
			summary2.setText(summary);
			summary2.setVisibility(View.VISIBLE);
		}

		ImageView image_flag = (ImageView) convertView
				.findViewById(R.id.image_flag);

		if (position == checkedIndex) {
			image_flag.setImageResource(R.drawable.setting_checked);

		} else {
			image_flag.setImageResource(R.drawable.setting_unchecked);
		}

		return convertView;
	}

	public void setCheckedIndex(int index) {
		checkedIndex = index;
	}
}

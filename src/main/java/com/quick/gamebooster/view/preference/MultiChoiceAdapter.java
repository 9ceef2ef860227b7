/*
 * Adapter for the rows of MultiChoiceDialog, built from three parallel lists: labels, optional
 * summaries and Boolean checked flags. getView fills a recycled or newly inflated row, hides any
 * text that is missing and picks the checked or unchecked image from the flag. check and uncheck
 * write into the checkedStates list the dialog passed in, which the dialog later reads in
 * getCheckedIndexes, so the adapter and the dialog share one selection state.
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

public class MultiChoiceAdapter extends BaseAdapter {

	private Context context;

	private List items;
	private List summaries;
	/**
	 * Must hold Boolean values, because getView and getCheckedStatus cast its elements directly.
	 */
	private List checkedStates;

	public MultiChoiceAdapter(Context context, List items, List summaries, List checkedStates) {
		this.context = context;
		this.items = items;
		this.summaries = summaries;
		this.checkedStates = checkedStates;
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
		boolean check = false;
		// Each list is read only when it is long enough. A shorter summaries list just leaves
		// later rows without a second line.
		if(items != null && items.size() > position){
			item = (CharSequence) items.get(position);
		}
		
		if(summaries != null && summaries.size() > position){
			summary = (CharSequence) summaries.get(position);
		}
		
		if(checkedStates != null && checkedStates.size() > position){
			check = (Boolean) checkedStates.get(position);
		}
		
		// Recycled rows are reused as they are. Every view in the row is reset below, so no old
		// text or image carries over.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.multiple_choicce_layout, null);

		}
		TextView summary1 = (TextView) convertView.findViewById(R.id.summary1);
		if(item == null){
			summary1.setVisibility(View.GONE);
		}else{
			summary1.setVisibility(View.VISIBLE);
			summary1.setText(item);
		}
		
		TextView summary2 = (TextView) convertView.findViewById(R.id.summary2);
		if (summary == null) {
			summary2.setVisibility(View.GONE);
		}else{
			summary2.setVisibility(View.VISIBLE);
			summary2.setText(summary);			
		}
		
		
		ImageView image_flag = (ImageView) convertView
				.findViewById(R.id.image_flag);
		if(check){
			image_flag.setImageResource(R.drawable.checked);
		}else{
			image_flag.setImageResource(R.drawable.unchecked);
		}
		
		return convertView;
	}
	
	/**
	 * Does not refresh the list; the caller calls notifyDataSetChanged afterwards.
	 */
	public void check(int index){
		checkedStates.set(index, true);
	}

	public void uncheck(int index){
		checkedStates.set(index, false);
	}
	
	public boolean getCheckedStatus(int index){
		return (Boolean)checkedStates.get(index);
	}
}

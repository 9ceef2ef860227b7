/*
 * Dialog that lets the user tick any number of entries. The constructor copies the labels and
 * summaries into lists and turns the given index list into one Boolean per entry. onCreate builds
 * the list and hands those same lists to a MultiChoiceAdapter. Each tap toggles a flag through the
 * adapter, and after dismissal getCheckedIndexes reports the ticked positions.
 */
package com.quick.gamebooster.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog extends Dialog {

	private Context context;
	MultiChoiceAdapter adapter;
	private ListViewUtils helper;
	private List summaries;
	List items;
	private List checkedStates;
	private String title;

	public MultiChoiceDialog(Context parent_context, CharSequence[] items,CharSequence[] summaries ,List checkedStates, String title) {
		super(parent_context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = parent_context;
		this.items = new ArrayList();
		// items must not be null. summaries may be null, which leaves every row without a second
		// line.
		for(CharSequence temp:items){
			this.items.add(temp);
		}
		this.summaries = new ArrayList();
		if(summaries != null){
			for(CharSequence temp:summaries){
				this.summaries.add(temp);
			}
		}
		this.checkedStates = new ArrayList();
		for(int i = 0; i < this.items.size(); i++){
			// contains boxes i to an Integer, so a list of Integer indexes matches. Example: 3
			// entries with [2, -1] give false, false, true; -1 or out-of-range indexes tick
			// nothing.
			if(checkedStates.contains(i)){
				this.checkedStates.add(true);
			}else{
				this.checkedStates.add(false);
			}
		}
		
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ListViewUtils();
		this.setContentView(R.layout.dialog_layout);
		ListView list = (ListView) this.findViewById(R.id.dialog_list);
		adapter = new MultiChoiceAdapter(context, items,summaries ,checkedStates);
		list.setAdapter(adapter);
		TextView titleU = (TextView) this.findViewById(R.id.dialog_title);
		titleU.setText(title);
		list.setOnItemClickListener(itemClickListener);
		ListViewUtils.setListViewHeightBasedOnChildrenNumber(list,8);
	}

	// toggles the clicked entry
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(adapter.getCheckedStatus(position)){
				adapter.uncheck(position);
			}else{
				adapter.check(position);
			}		
			// The toggle writes into the shared checkedStates list, so only a redraw is needed
			// here. The dialog stays open for more taps.
			adapter.notifyDataSetChanged();
		}
	};
	
	public List getCheckedIndexes(){
		List indexList = new ArrayList();
		// Indexes come out in ascending order whatever the tap order, which fixes the order of the
		// joined value the preference stores.
		for(int i = 0; i < checkedStates.size(); i++){
			if((Boolean)checkedStates.get(i)){
				indexList.add(i);
			}
		}
		
		return indexList;
	}

}

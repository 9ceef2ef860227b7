/*
 * Dialog that lets the user pick one entry and closes on the pick. The constructor copies labels
 * and optional summaries into lists and keeps the starting index. onCreate builds the list with a
 * SingleChoiceAdapter. A tap stores the position, redraws the marks and dismisses, and the dismiss
 * listener then reads getCheckedIndex. A dialog closed without a tap keeps the index it was
 * created with.
 */
package com.quick.gamebooster.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.ListViewUtils;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends Dialog {

	Context context;
	SingleChoiceAdapter adapter;
	private ListViewUtils helper;
	private List summaries;
	/**
	 * Starts as the caller's index, which may be -1 when the current value matches no entry.
	 */
	private int checkedIndex = 0;
	List items;
	private String title;
	private ApplicationEx application;

	public static boolean visible = false;

	public SingleChoiceDialog(Context parent_context, CharSequence[] items,
			CharSequence[] summaries, int checked, String title) {
		super(parent_context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = parent_context;
		this.items = new ArrayList();
		for(CharSequence temp:items){
			this.items.add(temp);
		}
		this.summaries = new ArrayList();
		if(summaries != null){
			for(CharSequence temp:summaries){
				this.summaries.add(temp);
			}
		}
		this.title = title;
		this.checkedIndex = checked;
		// The context is cast to an Activity to get its application. A failed cast is logged and
		// leaves application null.
		try {
			this.application = (ApplicationEx) ((Activity) parent_context)
					.getApplication();
		} catch (Exception e) {
			Logger.d("error", e.getStackTrace().toString());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ListViewUtils();
		this.setContentView(R.layout.dialog_layout);
		ListView list = (ListView) this.findViewById(R.id.dialog_list);
		adapter = new SingleChoiceAdapter(context, items,summaries, checkedIndex);
		list.setAdapter(adapter);
		TextView titleU = (TextView) this.findViewById(R.id.dialog_title);
		titleU.setText(title);
		list.setOnItemClickListener(itemClickListener);
		ListViewUtils.setListViewHeightBasedOnChildrenNumber(list,8);
	}
	
	

	// selects the clicked entry and closes the dialog
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting both this field and the adapter keeps getCheckedIndex and the drawn mark in
			// step.
			checkedIndex = position;
			adapter.setCheckedIndex(checkedIndex);
			adapter.notifyDataSetChanged();
			String lang = context.getResources().getConfiguration().locale.getLanguage();
			String itemTemp = ((CharSequence)items.get(position)).toString();


			// Dismissing fires any OnDismissListener. For LionShoutDialogPreference, that listener
			// stores the picked entry's value.
			dismiss();
		}
	};

	public int getCheckedIndex() {
		return checkedIndex;
	}
}

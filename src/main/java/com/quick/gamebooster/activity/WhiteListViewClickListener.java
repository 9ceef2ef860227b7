/*
 * On a remove tap, posts a PackageHolderB event for the app's package, drops the app from the
 * activity's whiteList and from items, refreshes the list, and logs a statistics action.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.model.AppInfo;
import com.quick.gamebooster.model2.PackageHolderB;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

class WhiteListViewClickListener implements View.OnClickListener{
	final WhiteListViewAdapter adapter;
	final int position;
	
	WhiteListViewClickListener(WhiteListViewAdapter adapter, int pos){
		this.adapter = adapter;
		this.position = pos;
	}
	
	@Override
	public void onClick(View v) {
		// The position was captured at bind time. If earlier removals have put it out of range,
		// the tap does nothing.
		if(position >= 0 && position < adapter.items.size()){
			String packageName = ((AppInfo)adapter.items.get(position)).getPkgName();
	        EventBus.getDefault().post(new PackageHolderB(packageName));
	        adapter.activity.whiteList.remove(adapter.items.get(position));
	        adapter.items.remove(position);
	        adapter.activity.adapter.notifyDataSetChanged();
	        Statistics.logAction(40);
		}
	}
}

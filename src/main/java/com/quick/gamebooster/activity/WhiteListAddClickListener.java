/*
 * On an add tap, posts a PackageHolder event for the app's package, shows a toast with the app's
 * label, and removes the app from selectedList and appList before refreshing the list.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.widget.Toast;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppInfo;
import com.quick.gamebooster.model2.PackageHolder;

import de.greenrobot.event.EventBus;

class WhiteListAddClickListener implements View.OnClickListener{
	final WhiteListAddAdapter adapter;
	final int position;
	
	WhiteListAddClickListener(WhiteListAddAdapter adapter, int pos){
		this.adapter = adapter;
		this.position = pos;
	}
	
	@Override
	public void onClick(View v) {
		String packageName = ((AppInfo) adapter.activity.appList.get(position)).getPkgName();
        
        EventBus.getDefault().post(new PackageHolder(packageName));
       
        Toast.makeText(adapter.activity, 
        		adapter.activity.getString(R.string.whitelist_added, ((AppInfo) adapter.activity.appList.get(position)).getAppLable()), 
        		Toast.LENGTH_SHORT).show();
        
        // The app is looked up by position before appList.remove(position) runs; after that
        // removal, the same index would point at the next app.
        adapter.activity.selectedList.remove(adapter.activity.appList.get(position));
        adapter.activity.appList.remove(position);
        adapter.activity.adapter.notifyDataSetChanged();
	}
}

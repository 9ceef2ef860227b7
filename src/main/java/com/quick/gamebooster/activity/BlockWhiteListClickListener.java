/*
 * On a tap, reads the row position from the button tag, removes that package from both the
 * displayed and full package lists, refreshes the list, and then hands the package to
 * whiteListManager.
 */
package com.quick.gamebooster.activity;

import android.view.View;

class BlockWhiteListClickListener implements View.OnClickListener{
	final BlockAddWhiteListAdapter adapter;
	
	BlockWhiteListClickListener(BlockAddWhiteListAdapter owner){
		this.adapter = owner;
	}
	
	@Override
	public void onClick(View view) {
		String packageName = (String) adapter.activity.displayedPackages.get(((Integer)view.getTag()).intValue());
        
        adapter.activity.displayedPackages.remove(packageName);
        adapter.activity.allPackages.remove(packageName);
        adapter.notifyDataSetChanged();
        
        adapter.activity.whiteListManager.addPackage(packageName);
	}
}

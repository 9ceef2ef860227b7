/*
 * Removes a package from the whitelist in three places: the shown list with a redraw, the
 * activity's full list, and the stored whitelist through WhiteListManager.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.lock.WhiteListManager;

class WhiteListRemoveListener implements View.OnClickListener {
    final WhiteListAdapter adapter;

    WhiteListRemoveListener(WhiteListAdapter whiteListAdapter) {
        adapter = whiteListAdapter;
    }

    @Override
    public void onClick(View view) {
        String removedPackage = (String) adapter.activity.shownWhiteList.get(((Integer)view.getTag()).intValue());

        // Removal is by value, so only the first matching entry goes if a name appears twice.
        adapter.activity.shownWhiteList.remove(removedPackage);
        adapter.activity.adapter.notifyDataSetChanged();

        adapter.activity.allWhiteList.remove(removedPackage);
        WhiteListManager.instance(ApplicationEx.getInstance()).removePackage(removedPackage);
    }
}

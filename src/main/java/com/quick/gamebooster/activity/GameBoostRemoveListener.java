/*
 * Click handler for a game-boost row that hands the tagged PackageItem to the activity's addGame
 * and drops it from the adapter's list.
 */
package com.quick.gamebooster.activity;

import android.view.View;

import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.util.Statistics;

class GameBoostRemoveListener implements View.OnClickListener {
    final GameBoostAdapter adapter;

    GameBoostRemoveListener(GameBoostAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {

        Statistics.logAction(11);

        PackageItem pkg = (PackageItem)view.getTag();
        adapter.activity.addGame(pkg);
        // The row disappears from this list once notifyDataSetChanged runs.
        adapter.items.remove(pkg);
        adapter.notifyDataSetChanged();
    }
}

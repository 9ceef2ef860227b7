/*
 * Takes a newly loaded game list, stores it on the game boost page and redraws its adapter; the
 * page's ad is refreshed only when the list holds at least one game.
 */
package com.quick.gamebooster.page;

import java.util.ArrayList;

import com.quick.gamebooster.callback.OnItemsLoadedListener;

class GameBoostDataLoadedListener implements OnItemsLoadedListener {

	final GameBoostPage page;

	GameBoostDataLoadedListener(final GameBoostPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onDataLoaded(final ArrayList boostGameList) {
		this.page.boostGameList = boostGameList;
		this.page.boostGameAdapter.notifyDataSetChanged();
		if (this.page.boostGameList.size() > 0) {
			this.page.adLoader.refreshAD();
		}
	}
}

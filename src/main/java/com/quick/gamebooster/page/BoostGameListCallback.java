/*
 * Listens for the boost game list load and answers it by queuing a StartCountLoader on
 * TaskExecutor; the loaded list itself is never read.
 */
package com.quick.gamebooster.page;

import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.executor.TaskExecutor;

import java.util.ArrayList;

class BoostGameListCallback implements OnItemsLoadedListener {

	final DataPage owner;

	BoostGameListCallback(DataPage owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(final ArrayList datas) {
		TaskExecutor.run(new StartCountLoader(this));
	}
}

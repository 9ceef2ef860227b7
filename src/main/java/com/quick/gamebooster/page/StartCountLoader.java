/*
 * Reads today's total game start count and runtime from AppUsageTracker and posts them to
 * StartCountViewUpdater through TaskExecutor.runOnUiThread.
 */
package com.quick.gamebooster.page;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.AppUsageTracker;

class StartCountLoader implements Runnable {

    final BoostGameListCallback owner;

    StartCountLoader(BoostGameListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.owner is the DataPage behind the BoostGameListCallback.
        final int startCount = AppUsageTracker.instance(owner.owner.activity).getTodayTotalStartCount();
        final long runtime = AppUsageTracker.instance(owner.owner.activity).getTodayTotalRuntime();
        TaskExecutor.runOnUiThread(new StartCountViewUpdater(this, startCount, runtime));
    }

}

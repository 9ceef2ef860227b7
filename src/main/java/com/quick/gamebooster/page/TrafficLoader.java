/*
 * Reads today's and this month's traffic totals from TrafficManager and posts them to
 * TrafficViewUpdater through TaskExecutor.runOnUiThread, which writes the labels.
 */
package com.quick.gamebooster.page;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.TrafficManager;

class TrafficLoader implements Runnable {

    final DataPage owner;

    TrafficLoader(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final long todayTraffic = TrafficManager.instance(owner.activity).getTodayTraffic();
        final long monthTraffic = TrafficManager.instance(owner.activity).getMonthTraffic();
        TaskExecutor.runOnUiThread(new TrafficViewUpdater(this, todayTraffic, monthTraffic));
    }

}

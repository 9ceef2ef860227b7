/*
 * Gathers the game protection figures and hands them to GameProtectViewUpdater through
 * TaskExecutor.runOnUiThread. It reads the stored last-update time from the global preferences and
 * the NetworkStats from BatteryMonitor.
 */
package com.quick.gamebooster.page;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.traffic.BatteryMonitor;
import com.quick.gamebooster.util.Logger;

class GameProtectLoader implements Runnable {

    final DataPage owner;

    GameProtectLoader(DataPage owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        long lastUpdate = ApplicationEx
                .getInstance()
                .getGlobalSettingPreference()
                .getLong("average_speed_update_for_game_protect",
                        0);
        NetworkStats networkStats = BatteryMonitor.instance().loadData();
        // The stats fields are passed on as window start, window end and average speed. With no
        // stats, all three are 0, which the updater shows as no data plus the updating tip.
        final long startTime = networkStats != null ? networkStats.rxBytes : 0;
        final long endTime = networkStats != null ? networkStats.txBytes : 0;
        final long totalAvgSpeed = networkStats != null ? networkStats.rxTotal
                : 0;
        Logger.d("MainDataPage", "updateGameProtectDataView:"
                + lastUpdate + " " + startTime + " ");
        TaskExecutor.runOnUiThread(new GameProtectViewUpdater(this, totalAvgSpeed, startTime, endTime, lastUpdate));
    }
}

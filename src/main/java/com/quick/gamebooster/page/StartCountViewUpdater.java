/*
 * Shows today's start count and runtime on the data page, each as title, a space, then the value,
 * with the runtime formatted by TimeUtils.formatMsTime. The owner.owner.owner chain runs from
 * StartCountLoader through BoostGameListCallback to DataPage.
 */
package com.quick.gamebooster.page;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.TimeUtils;

class StartCountViewUpdater implements Runnable {

    final StartCountLoader owner;
    final int startCount;
    final long runtime;

    StartCountViewUpdater(StartCountLoader owner, int startCount, long runtime) {
        this.owner = owner;
        this.startCount = startCount;
        this.runtime = runtime;
    }

    @Override
    public void run() {
        owner.owner.owner.startCountText.setText(owner.owner.owner.activity.getResources().getString(
                R.string.report_title_start_count)
                + " "
                + String.valueOf(startCount));
        owner.owner.owner.runtimeText.setText(owner.owner.owner.activity.getResources().getString(
                R.string.report_title_game_runtime)
                + " "
                + TimeUtils.formatMsTime(owner.owner.owner.activity, runtime));
    }
}

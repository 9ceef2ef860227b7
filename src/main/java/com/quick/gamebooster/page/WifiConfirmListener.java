/*
 * Confirm handler for the off-Wi-Fi warning, and it always leaves a speed test running. Any test
 * in progress is closed first and SpeedTestStoppedEvent is posted. Then a new SpeedTester starts
 * with DataPage's shared speedCallback and SpeedTestStartedEvent is posted.
 */
package com.quick.gamebooster.page;

import android.view.View;

import com.quick.gamebooster.model2.SpeedTestStartedEvent;
import com.quick.gamebooster.model2.SpeedTestStoppedEvent;
import com.quick.gamebooster.util.SpeedTester;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

class WifiConfirmListener implements View.OnClickListener {

    final RealtimeTestClickListener owner;

    WifiConfirmListener(RealtimeTestClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Statistics.logAction(32);
        if (owner.owner.speedTesting) {
            owner.owner.speedTester.close();
            owner.owner.speedTesting = false;
            EventBus.getDefault().post(new SpeedTestStoppedEvent());
        }
        owner.owner.speedTester = new SpeedTester();
        owner.owner.speedTester.init(owner.owner.activity, owner.owner.speedCallback);
        owner.owner.speedTester.start();
        owner.owner.speedTesting = true;

        EventBus.getDefault().post(new SpeedTestStartedEvent());
    }
}

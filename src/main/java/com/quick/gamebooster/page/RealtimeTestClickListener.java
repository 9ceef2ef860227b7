/*
 * Handles the realtime speed button. Off Wi-Fi it only shows a WarningDialog whose confirm
 * handler, WifiConfirmListener, starts the test. On Wi-Fi it toggles on DataPage.speedTesting: it
 * either closes the current SpeedTester or creates a new one with the shared speedCallback, then
 * posts the matching started or stopped event.
 */
package com.quick.gamebooster.page;

import android.view.View;

import com.quick.gamebooster.model2.SpeedTestStartedEvent;
import com.quick.gamebooster.model2.SpeedTestStoppedEvent;
import com.quick.gamebooster.traffic.NetworkHelper;
import com.quick.gamebooster.util.SpeedTester;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.dialog.WarningDialog;

import de.greenrobot.event.EventBus;

class RealtimeTestClickListener implements View.OnClickListener {

    final DataPage owner;

    RealtimeTestClickListener(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Logged only when no test is running, so a tap that stops a test is not counted as a new
        // test.
        if (!owner.speedTesting) {
            Statistics.logEvent("测试-实时网速");
        }
        if (!NetworkHelper.isConnectedWifi(owner.activity)) {
            WarningDialog dialog = new WarningDialog(
                    owner.activity, new WifiConfirmListener(this));
            // The dialog is not shown while the activity is finishing.
            if (!owner.activity.isFinishing()) {
                dialog.show();
            }
        } else {
            Statistics.logAction(32);
            if (owner.speedTesting) {
                owner.speedTester.close();
                owner.speedTesting = false;
                EventBus.getDefault().post(new SpeedTestStoppedEvent());
            } else {
                owner.speedTester = new SpeedTester();
                owner.speedTester.init(owner.activity, owner.speedCallback);
                owner.speedTester.start();
                owner.speedTesting = true;
                EventBus.getDefault().post(new SpeedTestStartedEvent());
            }
        }
    }

}

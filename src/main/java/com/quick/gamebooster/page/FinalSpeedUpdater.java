/*
 * Applies the final result of a speed test after SpeedTestCallback's delay. It clears
 * speedTesting, shows the speed, resets the button, animates the needle from its last angle and
 * stores the new one. It then shows a good or bad toast and posts SpeedTestStoppedEvent.
 */
package com.quick.gamebooster.page;

import android.widget.Toast;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.SpeedTestStoppedEvent;
import com.quick.gamebooster.util.FileSizeFormatter;

import de.greenrobot.event.EventBus;

class FinalSpeedUpdater implements Runnable {

    final SpeedTestCallback owner;
    final long speed;

    FinalSpeedUpdater(SpeedTestCallback owner, long speed) {
        this.owner = owner;
        this.speed = speed;
    }

    @Override
    public void run() {
        String text = FileSizeFormatter.speedUtil(owner.owner.activity, speed);
        owner.owner.speedTesting = false;

        owner.owner.speedText.setText(text
                + owner.owner.activity.getResources().getString(R.string.per_second));

        owner.owner.realtimeTestButton.setText(owner.owner.activity.getResources().getString(
                R.string.start_test));
        float degrees = owner.owner.getDegreesForSpeed(speed);
        owner.owner.setRotateAnimation(owner.owner.speedPointer, owner.owner.speedDegrees, degrees, 0);
        owner.owner.speedDegrees = degrees;

        // The cut-off is 200 * 1024, equal to speedThresholds[1]; a speed of exactly 204800 still
        // gets the bad-result tip.
        if (speed <= 200 * 1024) {
            Toast.makeText(owner.owner.activity, owner.owner.activity.getString(R.string.network_test_bad_result_tips),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(owner.owner.activity, owner.owner.activity.getString(R.string.network_test_good_result_tips),
                    Toast.LENGTH_LONG).show();
        }
        EventBus.getDefault().post(new SpeedTestStoppedEvent());
    }
}

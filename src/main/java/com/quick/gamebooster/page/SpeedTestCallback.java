/*
 * Receives SpeedTester callbacks and renders them on DataPage. Live readings move the speed text
 * and needle. A final reading (through FinalSpeedUpdater), a connection failure or a stop clear
 * speedTesting, reset the button and post SpeedTestStoppedEvent. These methods set view text
 * directly, so the tester must call them on the UI thread.
 */
package com.quick.gamebooster.page;

import android.os.Handler;
import android.widget.Toast;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.SpeedTestStoppedEvent;
import com.quick.gamebooster.util.FileSizeFormatter;
import com.quick.gamebooster.util.SpeedListener;

import de.greenrobot.event.EventBus;

class SpeedTestCallback implements SpeedListener {

    final DataPage owner;

    SpeedTestCallback(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void finalSpeed(final long speed) {
        // The Handler binds to the calling thread's Looper, so finalSpeed must be called on a
        // thread that has one. The result is applied 1000 ms later, the same length as the needle
        // rotation.
        Handler handler = new Handler();
        handler.postDelayed(new FinalSpeedUpdater(this, speed), 1000);
    }

    @Override
    public void currentSpeed(final long speed) {
        String text = FileSizeFormatter.speedUtil(owner.activity, speed);
        owner.speedText.setText(text
                + owner.activity.getResources().getString(R.string.per_second));
        // Each reading animates from the previous angle and stores the new one, so successive
        // readings continue from where the needle stopped.
        float degrees = owner.getDegreesForSpeed(speed);
        owner.setRotateAnimation(owner.speedPointer, owner.speedDegrees, degrees, 0);
        owner.speedDegrees = degrees;
    }

    @Override
    public void connectFail(final long speed) {
        // Handles a failure like an immediate final result, with the same display, toast cut-off
        // and stopped event, but without the 1000 ms delay.
        owner.speedTesting = false;

        final String text = FileSizeFormatter.speedUtil(owner.activity, speed);
        owner.speedText.setText(text
                + owner.activity.getResources().getString(R.string.per_second));

        owner.realtimeTestButton.setText(owner.activity.getResources().getString(
                R.string.start_test));
        final float degrees = owner.getDegreesForSpeed(speed);
        owner.setRotateAnimation(owner.speedPointer, owner.speedDegrees, degrees, 0);
        owner.speedDegrees = degrees;
        if (speed <= 200 * 1024) {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.network_test_bad_result_tips),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.network_test_good_result_tips),
                    Toast.LENGTH_LONG).show();
        }

        EventBus.getDefault().post(new SpeedTestStoppedEvent());

    }

    @Override
    public void stop() {

        owner.realtimeTestButton.setText(owner.activity.getResources().getString(
                R.string.start_test));

        // A stop leaves the last speed text and needle in place; only the button and the flag are
        // reset.
        owner.speedTesting = false;

        EventBus.getDefault().post(new SpeedTestStoppedEvent());
    }

    @Override
    public void start() {
        owner.realtimeTestButton.setText(owner.activity.getResources().getString(
                R.string.stop));
        // The speed label shows the start_test string until the first currentSpeed reading
        // arrives.
        owner.speedText.setText(owner.activity.getResources().getString(R.string.start_test));
    }

}

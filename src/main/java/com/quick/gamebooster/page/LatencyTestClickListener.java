/*
 * Toggles a latency test from the latency button. A live latencyTester is cancelled and dropped;
 * otherwise a new one starts with a LatencyTestCallback and the button reads stop.
 */
package com.quick.gamebooster.page;

import android.view.View;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.LatencyTester;

class LatencyTestClickListener implements View.OnClickListener {

    final DataPage owner;

    LatencyTestClickListener(DataPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.latencyTester != null) {
            owner.latencyTester.cancelTestNetworkLatency();
            owner.latencyTester = null;
            owner.latencyTestButton.setText(R.string.network_latency);
        } else {
            owner.latencyTestButton.setText(R.string.stop);
            owner.latencyTester = new LatencyTester();
            owner.latencyTester.startTestNetworkLatency(new LatencyTestCallback(this));
        }
        // Flipped on both paths, so it follows the taps rather than the tester.
        owner.latencyTesting = !owner.latencyTesting;
    }
}

/*
 * Receives progress from a LatencyTester and mirrors it on DataPage. Each update rewrites the ms
 * label and animates the latency needle. The end of a test resets the button and test state, saves
 * the latency and shows a toast.
 */
package com.quick.gamebooster.page;

import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.LatencyListener;
import com.quick.gamebooster.util.Statistics;

class LatencyTestCallback implements LatencyListener {

    final LatencyTestClickListener owner;

    LatencyTestCallback(LatencyTestClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTestStart() {
        Statistics.logEvent("测试-网络延迟");
    }

    @Override
    public void onLatencyUpdate(long latency) {
        TextView tv = ((TextView) owner.owner.findViewById(R.id.tv_latency_value));
        tv.setText(latency + "ms");
        owner.owner.updateLatencyPointer(latency);
    }

    @Override
    public void onTestEnd(boolean success, long latency) {
        ((TextView) owner.owner.findViewById(R.id.tv_latency_value)).setText(latency + "ms");
        owner.owner.latencyTesting = false;
        // The next tap starts a new test instead of cancelling this finished one.
        owner.owner.latencyTester = null;
        owner.owner.latencyTestButton.setText(R.string.network_latency);
        owner.owner.updateLatencyPointer(latency);
        // Saved under network_latency so that initRealTimeView shows this value the next time the
        // page builds its gauges.
        ApplicationEx
                .getInstance()
                .getGlobalSettingPreference()
                .edit()
                .putLong("network_latency",
                        latency).commit();

        // 400 ms is the toast cut-off; exactly 400 still counts as a good result.
        if (latency <= 400) {
            Toast.makeText(owner.owner.activity,
                    owner.owner.activity.getString(R.string.latency_test_good_result_tips),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(owner.owner.activity,
                    owner.owner.activity.getString(R.string.latency_test_bad_result_tips),
                    Toast.LENGTH_LONG).show();
        }
    }

}

/*
 * Writes the traffic labels as title, colon, then size, with sizes made readable by Android's
 * Formatter.formatFileSize, for example a byte count shown in kB or MB.
 */
package com.quick.gamebooster.page;

import android.text.format.Formatter;

import com.quick.gamebooster.R;

class TrafficViewUpdater implements Runnable {

    final TrafficLoader owner;
    final long todayTraffic;
    final long monthTraffic;

    TrafficViewUpdater(TrafficLoader owner, long todayTraffic, long monthTraffic) {
        this.owner = owner;
        this.todayTraffic = todayTraffic;
        this.monthTraffic = monthTraffic;
    }

    @Override
    public void run() {
        // owner.owner reaches DataPage through the TrafficLoader that captured these values.
        owner.owner.todayTrafficText.setText(owner.owner.activity.getResources().getString(R.string.network_today)
                + ": " + Formatter.formatFileSize(owner.owner.activity, todayTraffic));
        owner.owner.monthTrafficText.setText(owner.owner.activity.getResources().getString(R.string.network_month)
                + ": " + Formatter.formatFileSize(owner.owner.activity, monthTraffic));
    }

}

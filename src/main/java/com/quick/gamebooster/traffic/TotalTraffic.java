/*
 * Received and sent traffic counters that carry no package name, unlike PackageTraffic.
 */
package com.quick.gamebooster.traffic;

class TotalTraffic extends TrafficStats2 {
    final BandwidthManager monitor3;

    public TotalTraffic(BandwidthManager paramBandwidthManager) {
        super(paramBandwidthManager);
        this.monitor3 = paramBandwidthManager;
    }
}

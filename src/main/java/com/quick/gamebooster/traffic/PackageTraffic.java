/*
 * Received and sent traffic counters tied to one package name, with a sample count that starts at
 * zero.
 */
package com.quick.gamebooster.traffic;

class PackageTraffic extends TrafficStats2 {
    final BandwidthManager monitor2;
    String packageName;
    int sampleCount;

    public PackageTraffic(BandwidthManager paramBandwidthManager, String paramString) {
        super(paramBandwidthManager);
        this.monitor2 = paramBandwidthManager;
        this.packageName = paramString;
        this.sampleCount = 0;
    }
}

/*
 * Holds one direction's cumulative byte total, the previous total, their difference and the speed
 * that TrafficStats2 computes.
 */
package com.quick.gamebooster.traffic;

class ByteCounter {
    final BandwidthManager monitor;
    long speed;
    long delta;
    long total;
    long previousTotal;

    public ByteCounter(BandwidthManager paramBandwidthManager) {
        this.monitor = paramBandwidthManager;
        this.speed = 0;
        this.delta = 0;
        this.total = 0;
        this.previousTotal = 0;
    }
}

/*
 * Keeps received and sent byte counters for one source and turns successive cumulative byte totals
 * into speeds. Each update call moves the stored total into previousTotal, stores the new total,
 * takes the difference and passes it with the second argument to SpeedFormatter. The speed getters
 * and their string forms then read the last computed value.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.util.SpeedFormatter;

class TrafficStats2 {
    final BandwidthManager monitor;
    ByteCounter rxCounter;
    ByteCounter txCounter;

    public TrafficStats2(BandwidthManager paramBandwidthManager) {
        this.monitor = paramBandwidthManager;
        this.rxCounter = new ByteCounter(paramBandwidthManager);
        this.txCounter = new ByteCounter(paramBandwidthManager);
    }

    public long rxSpeed() {
        return this.rxCounter.speed;
    }

    public long txSpeed() {
        return this.txCounter.speed;
    }

    public String rxSpeedString() {
        return BandwidthManager.speedToString(this.rxCounter.speed);
    }

    public String txSpeedString() {
        return BandwidthManager.speedToString(this.txCounter.speed);
    }

    public void updateRxBytes(long paramLong1, long paramLong2) {
        this.rxCounter.previousTotal = this.rxCounter.total;
        this.rxCounter.total = paramLong1;
        // A zero previous total marks the first sample, so delta becomes 0 instead of the whole
        // cumulative count: totals 1000 then 1500 give deltas 0 then 500.
        if (this.rxCounter.previousTotal == 0)
            this.rxCounter.previousTotal = this.rxCounter.total;
        this.rxCounter.delta = (this.rxCounter.total - this.rxCounter.previousTotal);
        this.rxCounter.speed = SpeedFormatter.bytesPerSecondSpeed(this.rxCounter.delta, paramLong2);
    }

    public void updateTxBytes(long paramLong1, long paramLong2) {
        this.txCounter.previousTotal = this.txCounter.total;
        this.txCounter.total = paramLong1;
        // Same first-sample rule as for received bytes.
        if (this.txCounter.previousTotal == 0)
            this.txCounter.previousTotal = this.txCounter.total;
        this.txCounter.delta = (this.txCounter.total - this.txCounter.previousTotal);
        this.txCounter.speed = SpeedFormatter.bytesPerSecondSpeed(this.txCounter.delta, paramLong2);
    }
}

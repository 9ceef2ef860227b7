/*
 * Per-package CPU time counters: the last raw reading and the sum of increases seen in a session.
 */
package com.quick.gamebooster.traffic;

class ProcessTimes {

    public long lastProcessTime;
    public long totalTime;
    final BatteryMonitor monitor;

    ProcessTimes(BatteryMonitor monitor) {
        this.monitor = monitor;
    }
}

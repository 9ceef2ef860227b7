/*
 * Orders SpeedRecord entries by size, ascending, with equal sizes returning 0. BatteryMonitor
 * reverses the sorted list, so sortedUsage starts with the largest CPU time.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.SpeedRecord;

import java.util.Comparator;

class UsageComparator implements Comparator {

    final BatteryMonitor monitor;

    UsageComparator(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    public int compare(SpeedRecord speedrecord, SpeedRecord speedrecord1) {
        if (speedrecord.size > speedrecord1.size)
            return 1;
        return speedrecord.size >= speedrecord1.size ? 0 : -1;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compare((SpeedRecord) obj, (SpeedRecord) obj1);
    }
}

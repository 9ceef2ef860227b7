/*
 * Orders NamedValue entries by their bytes field, ascending, with equal counts returning 0.
 * BatteryMonitor reverses the sorted list, so wakeList runs from most bytes to least.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.NamedValue;

import java.util.Comparator;

class ProcessDrainComparator implements Comparator {

    final BatteryMonitor monitor;

    ProcessDrainComparator(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    public int compare(NamedValue namedvalue, NamedValue namedvalue1) {
        if (namedvalue.bytes > namedvalue1.bytes)
            return 1;
        return namedvalue.bytes >= namedvalue1.bytes ? 0 : -1;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compare((NamedValue) obj, (NamedValue) obj1);
    }
}

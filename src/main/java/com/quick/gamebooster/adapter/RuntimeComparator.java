/*
 * Orders AppWeekStats ascending by rxStats.bytes and breaks ties with a case-insensitive
 * comparison of names; GameReportAdapter reverses the sorted list so that it runs in descending
 * order.
 */
package com.quick.gamebooster.adapter;

import com.quick.gamebooster.model.AppWeekStats;

import java.util.Comparator;

class RuntimeComparator implements Comparator {
    final GameReportAdapter owner;

    RuntimeComparator(GameReportAdapter gamereportadapter) {
        owner = gamereportadapter;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // The raw compare casts both arguments and delegates to the typed overload.
        return compare((AppWeekStats) obj, (AppWeekStats) obj1);
    }

    public int compare(AppWeekStats stat, AppWeekStats stats) {
        if (stat.rxStats.bytes > stats.rxStats.bytes) {
            return 1;
        }
        if (stat.rxStats.bytes < stats.rxStats.bytes) {
            return -1;
        }
        return stat.name.compareToIgnoreCase(stats.name);
    }
}

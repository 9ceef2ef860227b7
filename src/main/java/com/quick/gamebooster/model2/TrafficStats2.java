/*
 * Takes a shallow copy of a list of AppStat entries and totals them at construction: rxBytes sums
 * the foreground values and txBytes sums the background values.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.AppStat;

import java.util.ArrayList;
import java.util.Iterator;

public class TrafficStats2 {
    public ArrayList items = new ArrayList();
    public long txBytes;
    public long rxBytes;

    public TrafficStats2(ArrayList items) {
        // Null or empty input keeps the fresh empty list, so both totals stay zero.
        if (items != null && !items.isEmpty()) {
            this.items = (ArrayList) items.clone();
        }
        txBytes = 0;
        rxBytes = 0;

        for (Iterator<AppStat> iter = this.items.iterator(); iter.hasNext(); ) {
            AppStat item = iter.next();
            rxBytes += item.foreground;
            txBytes += item.background;
        }
    }
}

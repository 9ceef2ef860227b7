package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.util.AppManagerUtil;

import java.util.Comparator;

import thirdparty.gallery.StringUtils;

class TrafficComparator implements Comparator<AppStat> {
    final BandwidthManager monitor;

    TrafficComparator(BandwidthManager paramBandwidthManager) {
        this.monitor = paramBandwidthManager;
    }

    /**
     * Orders first by each package's priority, then by rx+tx bytes ascending.
     * Full ties fall back to app name in reverse order.
     */
    public int compare(AppStat paramAppStat1, AppStat paramAppStat2) {
        long speed1 = paramAppStat1.foreground + paramAppStat1.background;
        long speed2 = paramAppStat2.foreground + paramAppStat2.background;
        int i = BandwidthManager.priorityOf(this.monitor, paramAppStat1.packageName);
        int j = BandwidthManager.priorityOf(this.monitor, paramAppStat2.packageName);
        if (i != j) {
            if (i > j)
                return 1;
            else
                return -1;
        } else if (speed1 > speed2) {
            return 1;
        } else if (speed1 < speed2) {
            return -1;
        }

        String s1 = AppManagerUtil.getNameByPackage(this,this.monitor.context,paramAppStat1.packageName);
        String s2 = AppManagerUtil.getNameByPackage(this,this.monitor.context,paramAppStat2.packageName);
        // A missing or empty name counts as the empty string.
        if (StringUtils.isEmpty(s1)) s1 = "";
        if (StringUtils.isEmpty(s2)) s2 = "";

        return s2.compareTo(s1);
    }
}

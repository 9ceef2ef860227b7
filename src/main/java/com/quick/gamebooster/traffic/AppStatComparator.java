package com.quick.gamebooster.traffic;

import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.util.AppManagerUtil;

import java.util.Comparator;

import thirdparty.gallery.StringUtils;

/**
 * Orders by foreground plus background, ascending. Ties fall back to app labels in reverse order,
 * so after the caller's reverse, labels ascend. An empty label sorts before any other label.
 */
class AppStatComparator implements Comparator {

    final BatteryMonitor monitor;

    AppStatComparator(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    public int compare(AppStat appstat, AppStat appstat1) {
        long l = appstat.foreground + appstat.background;
        long l1 = appstat1.foreground + appstat1.background;
        if (l > l1)
            return 1;
        if (l < l1)
            return -1;
        String name1 = AppManagerUtil.getNameByPackage(this, monitor.context, appstat.packageName);
        String name2 = AppManagerUtil.getNameByPackage(this, monitor.context, appstat1.packageName);
        if (StringUtils.isEmpty(name1) || StringUtils.isEmpty(name2))
            return StringUtils.isEmpty(name1) ? (StringUtils.isEmpty(name2) ? 0 : 1) : -1;
        else
            return name2.compareTo(name1);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compare((AppStat) obj, (AppStat) obj1);
    }

}

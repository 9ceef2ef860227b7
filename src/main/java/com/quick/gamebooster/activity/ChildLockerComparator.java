/*
 * Orders packages with locked ones first, then by name within each group.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.PackageItem;

import java.util.Comparator;

public class ChildLockerComparator implements Comparator<PackageItem> {
    final ChildLockerActivity activity;

    public ChildLockerComparator(ChildLockerActivity childLockerActivity) {
        this.activity = childLockerActivity;
    }

    public int compare(PackageItem item1, PackageItem item2) {
        boolean isLocked1 = activity.lockedApps.contains(item1.packageName);
        boolean isLocked2 = activity.lockedApps.contains(item2.packageName);

        // The empty branch and the case where both are locked both fall through to the name
        // comparison; a locked item against an unlocked one returns -1 or 1 regardless of names.
        if (!isLocked1 && !isLocked2)
        {
            // 都没有在锁列表里，按名字比较
        } else if (isLocked1 != isLocked2) {
            // 不一样，谁在锁列表里，谁就排在前面
            return isLocked1 ? -1 : 1;
        }

        if (item1 == null || item2 == null
                || item1.getName() == null || item2.getName() == null)
            return 0;
        return item1.getName().compareTo(item2.getName());
    }
}

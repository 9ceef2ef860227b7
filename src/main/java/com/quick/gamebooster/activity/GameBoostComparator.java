/*
 * Orders packages by name with String.compareTo, so the order is case-sensitive; null items or
 * null names compare as equal.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.PackageItem;

import java.util.Comparator;

public class GameBoostComparator implements Comparator<PackageItem> {
    final GameBoostListActivity activity;

    public GameBoostComparator(GameBoostListActivity gameBoostListActivity) {
        this.activity = gameBoostListActivity;
    }

    public int compare(PackageItem item1, PackageItem item2) {

        // 按名字比较
        if (item1 == null || item2 == null
                || item1.getName() == null || item2.getName() == null)
            return 0;
        // Example: "Zoo" sorts before "apple" because uppercase letters have lower code units.
        return item1.getName().compareTo(item2.getName());
    }
}

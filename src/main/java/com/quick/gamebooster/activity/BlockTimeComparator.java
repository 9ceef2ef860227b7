/*
 * Sorts AppTraffic entries by bytes in descending order, so 500 comes before 200 and equal counts
 * compare as 0; compare reads no other field.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.model.AppTraffic;

import java.util.Comparator;

public class BlockTimeComparator implements Comparator<AppTraffic>{



    public BlockTimeComparator(IllegalAccessActivity activity) {
        this.activity = activity;
    }

    public int compare(AppTraffic user1, AppTraffic user2) {
        return user2.bytes > user1.bytes ? 1 : (user2.bytes < user1.bytes ? -1 : 0);
    }
    final IllegalAccessActivity activity;

}

// Stand-in for the analytics library's service statistics tracker (com.analytics.StatsTracker):
// analytics are not rebuilt, so the tracker records nothing.
package com.analytics;

import android.content.Context;

public class StatsTracker {

    public StatsTracker(Context context) {
    }
}

// Stand-in for the analytics library's screen tracker (com.analytics.Tracker): analytics are not
// rebuilt, so the tracker records nothing.
package com.analytics;

import android.content.Context;

public class Tracker {

    public Tracker(Context context) {
    }
}

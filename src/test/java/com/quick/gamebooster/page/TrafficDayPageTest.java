/*
 * Checks how the day page turns per-app byte counts into pie-chart percentages. slices fills the
 * page's dataList with one NamedValue per count, runs parseDataList, and returns the resulting
 * percentages array.
 */
package com.quick.gamebooster.page;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model.NamedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficDayPageTest {

    private float[] slices(long... bytes) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrafficDayPage page = new TrafficDayPage(activity, R.layout.network_monitor_today_page);
        for (long b : bytes) {
            // Names are built from the byte count, so equal counts share a name; only the bytes
            // matter to the percentages.
            page.dataList.add(new NamedValue("p" + b, b));
        }
        page.parseDataList();
        return page.percentages;
    }

    /** Four apps get their own slice and the rest share the fifth; the last slice rounds the total to 100. */
    @Test
    public void pieSlicesArePercentagesOfTheDay() {
        // The total is 100 bytes, so the first four apps keep 40, 30, 10 and 10, and the remaining
        // 5+5 form the fifth slice of 10.
        assertArrayEquals(new float[]{40f, 30f, 10f, 10f, 10f}, slices(40, 30, 10, 10, 5, 5), 0f);
        // Each third is shown as 33.3, and the last slice takes 100 − 66.6 = 33.4, so the slices
        // sum to exactly 100.
        assertArrayEquals(new float[]{33.3f, 33.3f, 33.4f}, slices(1, 1, 1), 0f);
    }
}

package com.quick.gamebooster.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quick.gamebooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPageTest {

    /** Each band of the speed and latency dials spans 30 degrees; past the last band the pointer rests at 270. */
    @Test
    public void gaugesMapSpeedAndLatencyOntoTheDial() {
        DataPage page = new DataPage(Robolectric.buildActivity(Activity.class).setup().get(), R.layout.layout_data_page);
        assertEquals(45f, page.getDegreesForSpeed(300 * 1024), 0.01f);
        assertEquals(270f, page.getDegreesForSpeed(51200 * 1024), 0f);
        assertEquals(75f, page.getDegreeForLatency(60), 0.01f);
        assertEquals(270f, page.getDegreeForLatency(2000), 0f);
    }
}

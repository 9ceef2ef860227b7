package com.quick.gamebooster.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedFormatterTest {

    /** Speeds as the speed screens and the float window write them, in steps of 1024. */
    @Test
    public void speedsAreWrittenInBinaryUnitsPerSecond() {
        assertEquals(20000, SpeedFormatter.bytesPerSecondSpeed(5000, 250));
        assertEquals(0, SpeedFormatter.bytesPerSecondSpeed(5000, 0));
        assertEquals("0B/s", SpeedFormatter.speedToString(0));
        assertEquals("1.5KB/s", SpeedFormatter.speedToString(1536));
        assertEquals("1.35GB/s", SpeedFormatter.speedToString(1449551462L));
        // The float window rounds up to whole units.
        assertEquals("2MB/s", SpeedFormatter.speedToStringCeil(1258291));
    }
}

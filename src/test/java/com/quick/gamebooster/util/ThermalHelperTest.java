/*
 * Checks that ThermalHelper.getDeviceTemperature reads the sensor file whose path is stored under
 * global_temp_path in the global settings, rewriting that file between calls to test both
 * scalings.
 */
package com.quick.gamebooster.util;

import static org.junit.Assert.assertEquals;

import com.quick.gamebooster.ApplicationEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThermalHelperTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Milli-degree readings are scaled down to degrees, low readings are doubled up past 20. */
    @Test
    public void cachedSensorReadingIsScaled() throws Exception {
        // The file sits in a temporary folder that the rule deletes after the test.
        File sensor = dir.newFile("temp");
        ApplicationEx app = ApplicationEx.getInstance();
        app.getGlobalSettingPreference().edit().putString("global_temp_path", sensor.getAbsolutePath()).commit();
        Files.write(sensor.toPath(), "35000\n".getBytes());
        assertEquals(35, ThermalHelper.getDeviceTemperature(app));
        // The helper is expected to give 35 for 35000 and to double 12 to 24.
        Files.write(sensor.toPath(), "12\n".getBytes());
        assertEquals(24, ThermalHelper.getDeviceTemperature(app));
    }
}

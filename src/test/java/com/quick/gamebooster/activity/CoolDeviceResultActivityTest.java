/*
 * Points the app's temperature-path preference at a temporary file and writes readings into it in
 * milli-degrees. It then opens the cool-down screen through the protect report's button and
 * advances the main looper's clock so the animations run. At 52000 the countdown runs, and a new
 * reading of 45000 must show a result of 45.0℃ and a drop of 7.0℃ when the count reaches 28. At
 * 40000 the screen shows its finished state instead.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The cool-down screen opened from the game protect report, on a temperature the test sets. */
@RunWith(RobolectricTestRunner.class)
public class CoolDeviceResultActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so this is null at the start of every test and the
     * file is made once per test.
     */
    private File sensor;

    /** The device's sensor node, as ThermalHelper caches it; the reading is in milli-degrees. */
    private void setTemperature(String reading) throws Exception {
        if (sensor == null) {
            sensor = dir.newFile("temp");
            // commit writes the path synchronously, so it is stored before the screen opens and
            // reads it.
            ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                    .putString("global_temp_path", sensor.getAbsolutePath()).commit();
        }
        // Each call overwrites the whole file with one reading and a trailing newline.
        Files.write(sensor.toPath(), (reading + "\n").getBytes());
    }

    private ActivityController<CoolDeviceResultActivity> openFromProtectReport() {
        GameProtectActivity report = Robolectric.buildActivity(GameProtectActivity.class).setup().get();
        report.findViewById(R.id.tvCoolDevice).performClick();
        Intent next = Shadows.shadowOf(report).getNextStartedActivity();
        assertEquals(CoolDeviceResultActivity.class.getName(), next.getComponent().getClassName());
        // Builds the screen from the intent the report started and returns the controller, so a
        // test can destroy the screen.
        return Robolectric.buildActivity(CoolDeviceResultActivity.class, next).setup();
    }

    private String text(CoolDeviceResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hotDeviceRunsTheCoolingCountdown() throws Exception {
        setTemperature("52000");
        ActivityController<CoolDeviceResultActivity> controller = openFromProtectReport();
        CoolDeviceResultActivity screen = controller.get();
        // 52000 milli-degrees reads as 52.0.
        assertEquals(52.0, screen.originalTemperature, 0);
        // The card slides, the icon turns and twinkles, the result slides in, then the countdown.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The new reading is written before the countdown reads the sensor again.
        setTemperature("45000");
        // The countdown ticks once a second on its own thread; the second tick reads the sensor.
        for (int i = 0; i < 60 && !"28".equals(text(screen, R.id.tv_count_time)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("28", text(screen, R.id.tv_count_time));
        assertEquals("45.0\u2103", text(screen, R.id.txt_temperature_result));
        // The drop is the original reading minus the current one: 52.0 − 45.0 = 7.0.
        assertEquals("7.0\u2103", text(screen, R.id.tv_reduced_temperature));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.current_degree_centigrade).getVisibility());
        controller.destroy();
    }

    @Test
    public void coolDeviceShowsFinishedState() throws Exception {
        setTemperature("40000");
        CoolDeviceResultActivity screen = openFromProtectReport().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("40.0\u2103", text(screen, R.id.txt_temperature_result));
        assertEquals("", text(screen, R.id.tv_count_time));
        // Index 2 of getCompoundDrawables is the right-hand drawable; in the finished state it is
        // set while the count text is empty.
        assertNotNull(((TextView) screen.findViewById(R.id.tv_count_time)).getCompoundDrawables()[2]);
        assertEquals(View.GONE, screen.findViewById(R.id.tvSecond).getVisibility());
        assertEquals(screen.getString(R.string.tempterature_best_status), text(screen, R.id.tvCountDownContent));
    }
}

/*
 * Checks the child locker's password cover when more than a minute has passed since the last
 * unlock. The test stores a password and an old unlock time through LockPreferenceEditor, then
 * opens the locker activity. A wrong entry must leave the cover up with no data loaded. The right
 * entry must hide the cover and load the data, and a second locker opened right afterwards must
 * start uncovered.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.quick.gamebooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import thirdparty.locker.settings.LockPreferenceEditor;

@RunWith(RobolectricTestRunner.class)
public class LockerLoginTest {

    @Test
    public void lockerAsksForThePasswordAMinuteAfterTheLastUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockPreferenceEditor stored = new LockPreferenceEditor(app);
        stored.put(R.string.pref_key_password, "1234");
        // 61000 ms puts the last unlock 61 seconds back, just past one minute, so the first locker
        // is expected to start covered.
        stored.put(R.string.pref_key_powerclean_unlocktime, System.currentTimeMillis() - 61000);
        // Nothing is stored until apply runs; the activity built next reads the preferences, so
        // this must come first.
        stored.apply();

        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        assertEquals(View.VISIBLE, locker.findViewById(R.id.layout_coverView).getVisibility());
        // The digits are typed into the window's decor view through ChildLockerTest's helper, so
        // the same typing path serves both tests.
        ChildLockerTest.type(locker.getWindow().getDecorView(), "4321");
        assertEquals(View.VISIBLE, locker.findViewById(R.id.layout_coverView).getVisibility());
        // dataLoaded stays false while the cover is up, so the locked screen is not filled behind
        // it.
        assertFalse(locker.dataLoaded);
        ChildLockerTest.type(locker.getWindow().getDecorView(), "1234");
        assertEquals(View.GONE, locker.findViewById(R.id.layout_coverView).getVisibility());
        assertTrue(locker.dataLoaded);

        // Built right after the correct entry, this locker finds a fresh unlock time, so the test
        // expects no cover at all.
        ChildLockerActivity again = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_coverView).getVisibility());
    }
}

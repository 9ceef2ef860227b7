package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The splash screen's ways out besides the timeout (which AppStartTest takes): the skip button and
 * the countdown that a loaded ad starts, each opening the main screen exactly once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void skipOpensMainScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(com.quick.gamebooster.R.id.tv_skip).performClick();
        ShadowActivity shadow = Shadows.shadowOf(splash);
        assertMain(shadow.getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // The timeout that follows finds the screen finishing and opens nothing more.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void countdownOfALoadedAdOpensMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        adLoaded(splash);
        assertEquals(View.VISIBLE, splash.findViewById(com.quick.gamebooster.R.id.layout_skip_root).getVisibility());
        // The loaded ad holds the timeout (the next test shows it), so only the countdown can
        // open the main screen here.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertMain(Shadows.shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adClickedDuringCountdownOpensMainScreenOnReturn() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        adLoaded(splash).onAdClicked(true);
        controller.pause().stop();
        // Neither the timeout (held by the ad) nor the countdown (held by the click) jumps.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShadowActivity shadow = Shadows.shadowOf(splash);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(splash.isFinishing());
        controller.restart().resume();
        assertMain(shadow.getNextStartedActivity());
    }

    /** What the splash ad place reports when its ad arrives. */
    private static SplashAdListener adLoaded(SplashActivity splash) {
        SplashAdListener listener = new SplashAdListener(splash, splash.getWindow().getDecorView(),
                "YOUR_SPLASH_PLACEMENT_ID", "", "", false);
        listener.onAdLoaded();
        return listener;
    }

    private static void assertMain(Intent next) {
        assertEquals(GameBoostActivity.class.getName(), next.getComponent().getClassName());
    }
}

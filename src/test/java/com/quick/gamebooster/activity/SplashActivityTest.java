package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void timeoutOpensMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<GameBoostActivity> main = Robolectric.buildActivity(GameBoostActivity.class, next).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}

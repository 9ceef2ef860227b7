package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.page.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Ad places ask the ad package (which never fills here) and carry on without an ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class GoldenballsAdActivityTest {

    /** The golden egg screen waits for its ad and, when none comes, closes itself 2 s later. */
    private static GoldenballsAdActivity closesWithoutAnAd(Intent intent) {
        GoldenballsAdActivity egg = Robolectric.buildActivity(GoldenballsAdActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(egg.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(egg.isFinishing());
        return egg;
    }

    @Test
    public void mainScreenAdPlaceAndGoldenEggCarryOnWithoutAnAd() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The boost page's ad place is shown by its layout until the ad package answers.
        assertEquals(View.GONE, main.findViewById(R.id.nativeAdContainer).getVisibility());

        main.findViewById(R.id.eggButton).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent egg = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GoldenballsAdActivity.class.getName(), egg.getComponent().getClassName());
        closesWithoutAnAd(egg);
    }

    /** The data tab, today's traffic page and the game report each ask their ad place, shown until the answer. */
    @Test
    public void dataPagesAndGameReportHideTheirAdPlaceWhenNoAdComes() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layout_data).performClick();
        ActivityController<NetworkMonitorActivity> monitorScreen = Robolectric.buildActivity(NetworkMonitorActivity.class).setup();
        // Today's page is made ready after the first resume; it asks when the screen resumes again.
        ShadowLooper.idleMainLooper();
        NetworkMonitorActivity monitor = monitorScreen.pause().resume().get();
        GameReportActivity report = Robolectric.buildActivity(GameReportActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View[] places = {((Page) main.pages.get(2)).getView(), monitor.pages.get(0).getView(), report.getWindow().getDecorView()};
        for (View place : places) {
            assertEquals(View.GONE, place.findViewById(R.id.nativeAdContainer).getVisibility());
        }
    }

    @Test
    public void todaysPickShowsAProverbOnItsOwnBackgroundAndClosesWithoutAnAd() {
        Intent pick = new Intent().putExtra("transparent", false).putExtra("life_proverb", true);
        GoldenballsAdActivity egg = closesWithoutAnAd(pick);
        TextView proverb = (TextView) egg.findViewById(R.id.tv_life_proverb);
        assertEquals(View.VISIBLE, proverb.getVisibility());
        assertTrue(Arrays.asList(egg.getResources().getStringArray(R.array.life_proverb)).contains(proverb.getText().toString()));
    }
}

/*
 * Drives the game tab of the main activity under FreshStartApplication. It waits for the
 * recommended list to load and checks its first entry and the banner. It then taps a row's enter
 * button and builds the GameViewActivity from the captured intent, to check the page URL the
 * WebView loads and the script run once that page finishes.
 */
package com.quick.gamebooster.page;

import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.activity.GameViewActivity;
import com.quick.gamebooster.model.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class GameListTest {

    @Test
    public void gameTabListsRecommendedGamesAndOpensOne() throws Exception {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // Clicking this view switches the main activity to the game tab that holds data_list.
        main.findViewById(R.id.layout_media).performClick();
        ListView list = main.findViewById(R.id.data_list);
        // The list is filled asynchronously, so waitFor polls until the adapter exists and holds
        // exactly two games.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Color Match", ((GameInfo) list.getAdapter().getItem(0)).name);
        assertEquals("Tap Tiles", ((TextView) main.findViewById(R.id.tvBannerTitle)).getText().toString());

        // getView builds row 1 on its own, and clicking its enter button records a start intent on
        // the activity's shadow instead of launching anything.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvEnter).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        GameViewActivity game = Robolectric.buildActivity(GameViewActivity.class, open).setup().get();
        assertEquals("Number Slide", ((TextView) game.findViewById(R.id.txt_title)).getText().toString());
        // Runs one second of main-looper time, so any load posted with a delay has happened before
        // the URL is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView web = game.findViewById(R.id.web);
        // The URL carries the language and the id of the second game ("Number Slide"), here 3.
        assertEquals("file:///android_asset/game.html?lang=en&id=3", Shadows.shadowOf(web).getLastLoadedUrl());
        // The loaded page starts the game.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
        // Only the page-finished callback triggers the script, so this check depends on the
        // simulated callback above.
        assertEquals("startGame()", Shadows.shadowOf(web).getLastEvaluatedJavascript());
    }
}

/*
 * Covers the main screen's own behaviour, with firstRun cleared before each test. Clicking a tab
 * or swiping the pager keeps the page and the selected tab icon equal. Menu items each open their
 * screen and close the menu. RateStore's boost count and RatePrefs' answer count decide when the
 * rate prompt shows and what it says. The update check and update dialog are tested, the second
 * back press posts an ExitAppEvent and finishes, and destroying the screen leaves none of its
 * pages registered on the EventBus.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.appupdate.lib.checker.UpdateChecker;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.event.ExitAppEvent;
import com.quick.gamebooster.rate.RateDialog;
import com.quick.gamebooster.rate.RatePrefs;
import com.quick.gamebooster.rate.RateStore;
import com.quick.gamebooster.view.dialog.UpdateDialog;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The main screen's own rules: tabs and pages, the menu, the rate prompt, the update check, exit. */
@RunWith(RobolectricTestRunner.class)
public class GameBoostActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The first run's guide is SmallScreensTest's: here the main screen opens as on later starts. */
    @Before
    public void afterTheFirstRun() {
        // Set on the application instance before each test, so every GameBoostActivity built here
        // skips the first-run path.
        ApplicationEx.getInstance().firstRun = false;
    }

    @Test
    public void tabAndPageIndexStayEqual() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.layout_content_container);

        main.findViewById(R.id.layout_media).performClick();
        assertSelected(main, 1);
        // The game tips text is gone once page 1 is shown.
        assertEquals(View.GONE, main.findViewById(R.id.tv_game_tips).getVisibility());
        main.findViewById(R.id.layout_spot).performClick();
        assertSelected(main, 2);
        // A swipe of the pager selects the tab of its page.
        pager.setCurrentItem(0);
        assertSelected(main, 0);
        main.findViewById(R.id.layout_data).performClick();
        // Both layout_spot and layout_data select page 2.
        assertSelected(main, 2);
        // After the visits above, the game-tab-visited flag is stored as true in the global
        // settings.
        assertTrue(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("game_tab_invisited", false));
    }

    @Test
    public void menuButtonOpensMenuWhoseItemsOpenTheirScreens() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        main.findViewById(R.id.imgMenu).performClick();
        Intent menuIntent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        // Items pair with targets by index; rootView, the area outside the items, opens nothing,
        // so its target is null.
        int[] items = {R.id.menuAbout, R.id.menuSetting, R.id.menuWhitelist, R.id.rootView};
        Class<?>[] targets = {AboutUsActivity.class, SettingActivity.class, WhiteListAddActivity.class, null};
        for (int i = 0; i < items.length; i++) {
            // Each click finishes the menu, so a new MenuActivity is built from the same intent
            // for every item.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
            menu.findViewById(items[i]).performClick();
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            // Compares class names, with null standing for "no activity started", so the rootView
            // case is checked the same way.
            assertEquals(targets[i] == null ? null : targets[i].getName(),
                    next == null ? null : next.getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void ratePromptAfterFiveBoostsOpensTheStoreAndCountsTheAnswer() {
        // With 4 boosts no prompt shows; 5 is the first count that brings up the RateDialog.
        RateStore.setBoostTimes(app, 4);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

        RateStore.setBoostTimes(app, 5);
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.lay_rate_intro), text(dialog, R.id.content_text));
        dialog.findViewById(R.id.ok_button).performClick();

        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // After the first answer the answer count is 1, the flag read with a default of true is
        // false, and the boost count is reset to 0.
        RatePrefs prefs = new RatePrefs(app);
        assertEquals(1, prefs.getPrefIntNumber());
        assertFalse(prefs.getPrefBoolean(true));
        assertEquals(0, RateStore.getBoostTimes(app));

        // After one answer a single boost is enough, and the prompt asks for the rating again.
        RateStore.setBoostTimes(app, 1);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.score_dialog_two), text(dialog, R.id.content_text));
        assertEquals(app.getString(R.string.score_dialog_button), text(dialog, R.id.ok_button));
        // Cancel also counts as an answer: the count goes from 1 to 2.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, prefs.getPrefIntNumber());

        // The third answer is the last: no prompt follows, however many boosts come.
        RateStore.setBoostTimes(app, 1);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel_button).performClick();
        RateStore.setBoostTimes(app, 50);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        // getLatestDialog still returns the third prompt's dialog, so no new dialog was shown at
        // 50 boosts.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateNowWithNoStoreStopsThePrompt() {
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the store link cannot open.
        Shadows.shadowOf(app).checkActivities(true);
        RateStore.setBoostTimes(app, 5);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // A failed store launch still closes the dialog and turns off the agree-to-show flag,
        // which stops all later prompts.
        assertFalse(RateStore.getIsAgreeShowDialog(app));

        RateStore.setBoostTimes(app, 50);
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateCheckWithNoUpdateShowsNoDialog() throws InterruptedException {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // Polls up to 50 × 100 ms (5 s), idling the looper, until the background update check
        // clears updateChecking.
        for (int i = 0; i < 50 && main.updateChecking; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(main.updateChecking);
        assertNull(main.updateDialog);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void updateDialogOkStartsTheUpdateAndCancelOnlyCloses() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // A checker built with null arguments is enough for the dialog's buttons; the dialog is
        // shown by hand, without a real check.
        UpdateChecker checker = new UpdateChecker(main, ApplicationEx.getInstance().getGlobalSettingPreference(),
                null, null, Locale.getDefault());
        UpdateDialog dialog = new UpdateDialog(main, checker);
        dialog.show();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; no activity is started.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        dialog = new UpdateDialog(main, checker);
        dialog.show();
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(),
                Shadows.shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondBackWithinThreeSecondsPostsExitAndFinishes() {
        // The listener is unregistered in finally, so it stays off the default bus for later tests
        // even when an assertion fails.
        ExitListener listener = new ExitListener();
        EventBus.getDefault().register(listener);
        try {
            GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
            main.onBackPressed();
            assertEquals(app.getString(R.string.quit_tips), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // The second press comes right after the first, well within three seconds, so it
            // finishes the screen and posts exactly one ExitAppEvent.
            main.onBackPressed();
            assertTrue(main.isFinishing());
            assertEquals(1, listener.exits.size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void closedMainScreenLeavesNoPageOnTheBus() {
        ActivityController<GameBoostActivity> main = Robolectric.buildActivity(GameBoostActivity.class).setup();
        // The pages are copied while the screen is alive, so the check works on the same objects
        // after destroy.
        List<Object> pages = new ArrayList<Object>(main.get().pages);
        main.pause().stop().destroy();
        for (Object page : pages) {
            // The page's class name is the failure message, naming the page still registered.
            assertFalse(page.getClass().getSimpleName(), EventBus.getDefault().isRegistered(page));
        }
    }

    /**
     * The de.greenrobot.event EventBus finds public methods named onEvent by their parameter type,
     * so this records each ExitAppEvent posted while it is registered.
     */
    public static class ExitListener {
        final List<ExitAppEvent> exits = new ArrayList<>();

        public void onEvent(ExitAppEvent event) {
            exits.add(event);
        }
    }

    private static void assertSelected(GameBoostActivity main, int tab) {
        // The pager's current item must equal tab, and only the icon at index tab may be selected;
        // the others must not be.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.layout_content_container)).getCurrentItem());
        int[] icons = {R.id.iv_boost, R.id.iv_game, R.id.iv_data};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("tab " + i, i == tab, main.findViewById(icons[i]).isSelected());
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

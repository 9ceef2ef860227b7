/*
 * Drives the settings screen under Robolectric with FreshStartApplication, and collects every
 * SettingItem posted on the default EventBus in a Posted subscriber that is registered before each
 * test. Each switch test clicks a control and then checks three things: the global setting
 * preference, the ApplicationEx flags and the exact list of posts. Whether the accessibility
 * service entry is in the secure settings decides the switch path: without it a guide dialog comes
 * first, with it the switch applies at once. The language test follows each restart intent into a
 * rebuilt screen, and the about test follows the privacy intent into the web view screen.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.SettingItem;
import com.quick.gamebooster.view.dialog.TextShowDialog;
import com.quick.gamebooster.view.webviewprogress.WebViewHorizontal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The settings screen's switches, its language choice, and the about screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class SettingActivityTest {

    /** The settings posted on the bus, as "KEY=on". */
    public static class Posted {
        /**
         * Filled in posting order, so the toString checks compare both the values and the order of
         * the posts.
         */
        final List<String> items = new ArrayList<>();

        /**
         * EventBus calls onEvent by naming convention for each posted SettingItem; the tests read
         * the list right after a click, so they rely on delivery on the posting thread.
         */
        public void onEvent(SettingItem item) {
            // Gives entries such as SETTING_FLOAT_BUBBLE=false, built from the item's setting and
            // its enabled flag.
            items.add(item.setting + "=" + item.enabled);
        }
    }

    private final Posted posted = new Posted();
    /**
     * The same global settings preference the screen writes to, read back after each click.
     */
    private final SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
    private SettingActivity settings;

    @Before
    public void open() {
        // Registered before the screen is built, so anything posted during setup would also land
        // in the list; the exact-list checks therefore also show that setup posts nothing.
        EventBus.getDefault().register(posted);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Writes this package's service into the secure enabled-services list in package/.relative
     * form; after this the screen treats the service as on.
     */
    private void enableAccessibilityService() {
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                settings.getPackageName() + "/.service.accessibility.PowerAccessibilityService");
    }

    @Test
    public void powerBoostGuideTurnsItOnOnceTheServiceIsEnabled() {
        // Without the service, the click opens a guide dialog; OK on it starts the system
        // accessibility settings for a result.
        settings.findViewById(R.id.prefPowerBoost).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent guide = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, guide.getAction());
        // The service is turned on before the result returns, so even a RESULT_CANCELED answer
        // ends with power boost on; the outcome follows the service state, not the result code.
        enableAccessibilityService();
        Shadows.shadowOf(settings).receiveResult(guide, Activity.RESULT_CANCELED, null);

        // One successful return sets the application flag and the stored value, and gives exactly
        // one post.
        assertTrue(ApplicationEx.getInstance().powerBoostEnabled);
        assertTrue(prefs.getBoolean("power_boost", false));
        assertEquals("[SETTING_POWER_BOOST=true]", posted.items.toString());
    }

    @Test
    public void cancelledGuideTurnsTheFloatBubbleBackOff() {
        settings.findViewById(R.id.prefFloatBubble).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // The read defaults to true, so a missing key would fail; cancel must store false
        // explicitly and post it off.
        assertFalse(prefs.getBoolean("float_bubble", true));
        assertEquals("[SETTING_FLOAT_BUBBLE=false]", posted.items.toString());
    }

    @Test
    public void switchesApplyAtOnceWhenTheServiceIsOn() {
        // With the service on, no dialog appears: float bubble and network protect go from off to
        // on and auto clean from on to off, posted in click order.
        enableAccessibilityService();
        settings.findViewById(R.id.prefFloatBubble).performClick();
        settings.findViewById(R.id.prefNetworkProtect).performClick();
        settings.findViewById(R.id.prefAutoClean).performClick();
        assertTrue(prefs.getBoolean("float_bubble", false));
        assertTrue(prefs.getBoolean("network_protect", false));
        assertFalse(prefs.getBoolean("auto_clean", true));
        assertFalse(ApplicationEx.getInstance().autoCleanEnabled);
        assertEquals("[SETTING_FLOAT_BUBBLE=true, SETTING_NETWORK_PROTECT=true, SETTING_AUTO_CLEAN=false]",
                posted.items.toString());
    }

    /** Each language of the list (zh, en, in) rebuilds the settings screen and the main screen's tabs in it. */
    @Test
    public void languageChoiceChangesTheTextsAndRebuildsTheScreens() {
        // Each row holds a list position, the stored language code, the expected settings title
        // and the main screen's boost text; positions 0, 2 and 1 pick zh, in and en.
        String[][] choices = {{"0", "zh", "设置", "加速"}, {"2", "in", "Setelan", "Percepat"}, {"1", "en", "Settings", "Boost"}};
        SettingActivity screen = settings;
        for (int i = 0; i < choices.length; i++) {
            screen.findViewById(R.id.tv_language).performClick();
            ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            languages.performItemClick(null, Integer.parseInt(choices[i][0]), 0);
            assertEquals(choices[i][1], prefs.getString("lion_language", null));
            // Picking a language finishes this screen and starts a new SettingActivity, so the
            // next round drives the screen built from that started intent.
            assertTrue(screen.isFinishing());
            screen = Robolectric.buildActivity(SettingActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
            assertEquals(choices[i][2], ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
            // A freshly built main screen shows that the choice reaches other activities, not only
            // the restarted one.
            GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
            assertEquals(choices[i][3], ((TextView) main.findViewById(R.id.tv_boost)).getText().toString());
        }
        // After the last round, in English, a click on the title leaves for the main screen with
        // langchanged set.
        screen.findViewById(R.id.txt_title).performClick();
        Intent main = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("langchanged", false));
    }

    @Test
    public void aboutScreenOpensThePrivacyPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_us_version)).getText().toString());
        about.findViewById(R.id.btnPrivacy).performClick();
        Intent privacy = Shadows.shadowOf(about).getNextStartedActivity();
        WebViewHorizontal page = Robolectric.buildActivity(WebViewHorizontal.class, privacy).setup().get();
        // The root layout under android.R.id.content; its third child is taken as the WebView, so
        // a change in child order there breaks this check.
        ViewGroup screen = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(privacy.getStringExtra("url").endsWith("/privacypolicy.html"));
        // The page must load exactly the URL passed in the url extra.
        assertEquals(privacy.getStringExtra("url"), Shadows.shadowOf((WebView) screen.getChildAt(2)).getLastLoadedUrl());
    }

    @Test
    public void textDialogCancelButtonClosesIt() {
        // Built directly on the settings activity as its context, without opening it from any
        // control.
        TextShowDialog dialog = new TextShowDialog(settings);
        dialog.show();
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }
}

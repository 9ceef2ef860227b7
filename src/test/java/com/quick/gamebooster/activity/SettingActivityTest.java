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

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.SettingItem;
import com.quick.gamebooster.view.webviewprogress.WebViewHorizontal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** J16: the settings screen's switches, its language choice, and the about screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class SettingActivityTest {

    /** The settings posted on the bus, as "KEY=on". */
    public static class Posted {
        final List<String> items = new ArrayList<>();

        public void onEvent(SettingItem item) {
            items.add(item.setting + "=" + item.enabled);
        }
    }

    private final Posted posted = new Posted();
    private final SharedPreferences prefs = ApplicationEx.getInstance().getGlobalSettingPreference();
    private SettingActivity settings;

    @Before
    public void open() {
        EventBus.getDefault().register(posted);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void enableAccessibilityService() {
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                settings.getPackageName() + "/.service.accessibility.PowerAccessibilityService");
    }

    @Test
    public void powerBoostGuideTurnsItOnOnceTheServiceIsEnabled() {
        settings.findViewById(R.id.prefPowerBoost).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent guide = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, guide.getAction());
        enableAccessibilityService();
        Shadows.shadowOf(settings).receiveResult(guide, Activity.RESULT_CANCELED, null);

        assertTrue(ApplicationEx.getInstance().powerBoostEnabled);
        assertTrue(prefs.getBoolean("power_boost", false));
        assertEquals("[SETTING_POWER_BOOST=true]", posted.items.toString());
    }

    @Test
    public void cancelledGuideTurnsTheFloatBubbleBackOff() {
        settings.findViewById(R.id.prefFloatBubble).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertFalse(prefs.getBoolean("float_bubble", true));
        assertEquals("[SETTING_FLOAT_BUBBLE=false]", posted.items.toString());
    }

    @Test
    public void switchesApplyAtOnceWhenTheServiceIsOn() {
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

    @Test
    public void languageChoiceChangesTheLocaleAndRebuildsTheScreens() {
        settings.findViewById(R.id.tv_language).performClick();
        ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        languages.performItemClick(null, 0, 0);

        assertEquals("zh", prefs.getString("lion_language", null));
        assertEquals("zh", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertTrue(settings.isFinishing());
        Intent again = Shadows.shadowOf(settings).getNextStartedActivity();
        SettingActivity relaunched = Robolectric.buildActivity(SettingActivity.class, again).setup().get();
        assertEquals("zh", relaunched.getResources().getConfiguration().locale.getLanguage());
        relaunched.onBackPressed();
        Intent main = Shadows.shadowOf(relaunched).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("langchanged", false));
    }

    @Test
    public void aboutScreenOpensThePrivacyPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.btnPrivacy).performClick();
        Intent privacy = Shadows.shadowOf(about).getNextStartedActivity();
        WebViewHorizontal page = Robolectric.buildActivity(WebViewHorizontal.class, privacy).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(privacy.getStringExtra("url").endsWith("/privacypolicy.html"));
        assertEquals(privacy.getStringExtra("url"), Shadows.shadowOf((WebView) screen.getChildAt(2)).getLastLoadedUrl());
    }
}

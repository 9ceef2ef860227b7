/*
 * Checks power boost, which stops apps through the system's app info screens and an accessibility
 * service. The test sets up a fixed list of running processes, an input method and the service's
 * switch in secure settings. It answers each info-screen request by feeding the service two
 * windows, the force stop button and then the confirm button, and records each confirmed package.
 * Tests cover stopping apps the user chose from the scan, stopping every other app before a game
 * starts, and sending the user to accessibility settings when the service is off. A last test
 * checks that scan list changes wait for the UI thread.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.util.ShadowProcessUtil;
import com.quick.gamebooster.view.dialog.FeatureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Power boost; the test serves the running apps and plays the system's app info screens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quick.gamebooster.util", shadows = ShadowProcessUtil.class)
public class PowerBoostTest {

    /**
     * The order in which the scan is expected to list these apps and in which they are stopped.
     */
    private static final String[] APPS = {"com.example.chat", "com.example.music", "com.example.news"};

    private Application app;
    /**
     * Handed to the activity manager shadow in setUp; run also adds to it after setUp, as the game
     * test does.
     */
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    /**
     * Filled by the confirm button's action, so it holds the packages in the order they were
     * confirmed.
     */
    private final List<String> forceStopped = new ArrayList<>();

    /**
     * Adds a running process for the given name and pid, with no package list.
     */
    private void run(String name, int pid) {
        processes.add(new ActivityManager.RunningAppProcessInfo(name, pid, null));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : APPS) {
            FreshStartApplication.install(pkg, null, 0);
        }
        FreshStartApplication.install("com.android.phone", null, ApplicationInfo.FLAG_SYSTEM);
        // The app's own processes, main and accessibility, are running too; the scan must leave
        // them out.
        run(app.getPackageName(), 1000);
        run(app.getPackageName() + ":service_accessibility", 1001);
        run("com.example.chat", 2001);
        run("com.example.chat:push", 2002);
        run("com.example.music", 2003);
        run("com.example.news", 2004);
        // A system app is running as well; the scan count of three expects it to be left out.
        run("com.android.phone", 900);
        // The user's keyboard, an input method, is never stopped.
        FreshStartApplication.install("com.example.keyboard", null, 0);
        run("com.example.keyboard", 2005);
        run("com.example.keyboard:dictionary", 2006);
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.example.keyboard", "com.example.keyboard.Ime", "Keyboard", null)));
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Every test starts with the power accessibility service switched on, written as package,
        // slash, class name, as the setting stores it.
        switchAccessibility(app.getPackageName() + "/" + PowerAccessibilityService.class.getName());
    }

    /** The services the user has switched on in the system's accessibility settings. */
    private void switchAccessibility(String services) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    /**
     * Builds a window root holding one enabled, clickable button with the given view id. Any
     * action performed on the button runs onClick and reports success, so the service's click can
     * be observed.
     */
    private static AccessibilityNodeInfo screen(String viewId, final Runnable onClick) {
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(viewId);
        button.setEnabled(true);
        button.setClickable(true);
        Shadows.shadowOf(button).setOnPerformActionListener((action, arguments) -> {
            onClick.run();
            return true;
        });
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        Shadows.shadowOf(root).addChild(button);
        return root;
    }

    /** The system opens the app's info screen, then its confirm dialog, and the service presses both. */
    private void serveAppInfoScreen(PowerAccessibilityService service, final String pkg) {
        // The force stop button does nothing here; only the confirm step records the package.
        Shadows.shadowOf(service).setRootInActiveWindow(
                screen("com.android.settings:id/force_stop_button", () -> { }));
        // Each window change event makes the service look at the current root, so the root must be
        // set before each event.
        service.onAccessibilityEvent(windowOf());
        Shadows.shadowOf(service).setRootInActiveWindow(screen("android:id/button1", () -> forceStopped.add(pkg)));
        service.onAccessibilityEvent(windowOf());
    }

    private static AccessibilityEvent windowOf() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        return event;
    }

    /** The accessibility service as the system binds it once the user has switched it on. */
    private PowerAccessibilityService connectService() {
        // setupService creates the service; onServiceConnected is then called by reflection
        // because the system would call it only after binding.
        PowerAccessibilityService service = Robolectric.setupService(PowerAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /** Plays the system for each app the activity asks to stop, in order. */
    private void stopEach(Activity activity, PowerAccessibilityService service, String... packages) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        for (String pkg : packages) {
            ShadowLooper.idleMainLooper();
            Intent details = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals(pkg, details.getData().getSchemeSpecificPart());
            serveAppInfoScreen(service, pkg);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
        // Order matters: the packages must have been confirmed in exactly the order given.
        assertEquals(Arrays.asList(packages), forceStopped);
    }

    /** The report's optimize button opens the scan; it lists the running apps after four seconds. */
    private PowerBoostCommonActivity scanFromProtectReport() throws InterruptedException {
        GameProtectActivity report = Robolectric.buildActivity(GameProtectActivity.class).setup().get();
        report.findViewById(R.id.tvOptimize).performClick();
        Intent start = Shadows.shadowOf(report).getNextStartedActivity();
        PowerBoostCommonActivity boost = Robolectric.buildActivity(PowerBoostCommonActivity.class, start).setup().get();
        GridView grid = (GridView) boost.rootView.findViewById(R.id.gridview_netspeed);
        for (int i = 0; i < 60 && grid.getChildCount() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return boost;
    }

    @Test
    public void chosenAppsAreStoppedThroughTheirInfoScreens() throws Exception {
        PowerAccessibilityService service = connectService();
        PowerBoostCommonActivity boost = scanFromProtectReport();
        GridView grid = (GridView) boost.rootView.findViewById(R.id.gridview_netspeed);
        // Three apps are expected: the own app, the phone app and the keyboard are left out, and
        // chat's two processes count as one app.
        assertEquals("3", ((TextView) boost.rootView.findViewById(R.id.tv_num)).getText().toString());
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            listed.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        assertEquals(Arrays.asList(APPS), listed);

        // The user leaves the news app out, then stops the rest.
        grid.getChildAt(2).findViewById(R.id.rel_container).performClick();
        assertEquals("2", ((TextView) boost.rootView.findViewById(R.id.tv_num)).getText().toString());
        boost.rootView.findViewById(R.id.tv_power_stop).performClick();
        stopEach(boost, service, "com.example.chat", "com.example.music");

        Intent result = Shadows.shadowOf(boost).getNextStartedActivity();
        assertEquals(PowerBoostCommonResultActivity.class.getName(), result.getComponent().getClassName());
        PowerBoostCommonResultActivity done = Robolectric.buildActivity(PowerBoostCommonResultActivity.class, result).setup().get();
        long freed = 0;
        int cpu = 0;
        // Each record in the result intent is summed: start of active ones as the freed size and
        // end as the CPU percent; the only inactive record must be news.
        for (Object item : (List<?>) result.getSerializableExtra("intent_all_list")) {
            TrafficRecord record = (TrafficRecord) item;
            if (record.active) {
                freed += record.start;
                cpu += record.end;
            } else {
                assertEquals("com.example.news", record.name);
            }
        }
        // The result screen must show the same sums, the size formatted by Android and the CPU
        // with a percent sign.
        assertEquals(Formatter.formatFileSize(app, freed), ((TextView) done.findViewById(R.id.txt_clean_result)).getText().toString());
        assertEquals(cpu + "%", ((TextView) done.findViewById(R.id.txt_size_result)).getText().toString());
    }

    @Test
    public void gameLaunchStopsEveryOtherAppFirst() throws Exception {
        String game = "com.example.game";
        FreshStartApplication.install(game, null, 0);
        ComponentName gameMain = new ComponentName(game, game + ".Main");
        // The game gets a main activity with a launcher filter so its launch intent can be
        // resolved after the boost.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameMain, launcher);
        // The game runs too, yet stopEach below expects only the three APPS, so the game itself
        // must not be stopped.
        run(game, 3000);
        PowerAccessibilityService service = connectService();
        // The main service the application queued is started so the game launch can be routed to
        // power boost.
        Intent main = Shadows.shadowOf(app).getNextStartedService();
        ServiceController<lionmobiService> mainService =
                Robolectric.buildService(lionmobiService.class, main).create().startCommand(0, 1);

        // The user switches power boost on, then starts the game from the main screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.checkPowerBoost).performClick();
        // These extras ask the main screen to start the given installed game.
        Robolectric.buildActivity(GameBoostActivity.class, new Intent(app, GameBoostActivity.class)
                .putExtra("addinstalledgame", true).putExtra("PackageName", game)).setup();
        Intent start = null;
        // Polls up to 50 times at 100 ms, draining every started activity on each pass and keeping
        // the one for PowerBoostActivity.
        for (int i = 0; i < 50 && start == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && PowerBoostActivity.class.getName().equals(next.getComponent().getClassName())) {
                    start = next;
                }
            }
        }
        assertEquals(game, start.getStringExtra("gamepackage"));
        PowerBoostActivity boost = Robolectric.buildActivity(PowerBoostActivity.class, start).setup().get();
        // The scan takes two seconds on its own thread.
        Thread.sleep(2500);
        stopEach(boost, service, APPS);

        // After the last stop, three seconds of looper time let the activity launch the game's
        // launcher component and finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent launched = Shadows.shadowOf(boost).getNextStartedActivity();
        assertEquals(gameMain, launched.getComponent());
        assertTrue(boost.isFinishing());
        mainService.destroy();
    }

    @Test
    public void withoutAccessibilityTheUserIsSentToSwitchItOn() throws Exception {
        // An empty list means no accessibility service is switched on.
        switchAccessibility("");
        PowerBoostCommonActivity boost = scanFromProtectReport();
        boost.rootView.findViewById(R.id.tv_power_stop).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof FeatureDialog);
        guide.findViewById(R.id.ok_button).performClick();
        // Accepting the guide opens the system's accessibility settings for a result.
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(boost).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

        // Back from the settings with the service switched on, the stop begins.
        switchAccessibility(app.getPackageName() + "/" + PowerAccessibilityService.class.getName());
        // The setting is switched on before the result arrives, so the activity finds the service
        // on when it checks again.
        Shadows.shadowOf(boost).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent details = Shadows.shadowOf(boost).getNextStartedActivityForResult().intent;
        // Chat, the first listed app, is the first one sent to its info screen.
        assertEquals("com.example.chat", details.getData().getSchemeSpecificPart());
    }

    @Test
    public void scanListChangesOnTheUiThreadOnly() throws Exception {
        // A null context is enough here because only the data and the count are used.
        final PowerBoostCommonAdapter adapter = new PowerBoostCommonAdapter(null, new ArrayList<TrafficRecord>());
        Thread worker = new Thread(() -> adapter.setData(Collections.singletonList(new TrafficRecord())));
        worker.start();
        worker.join();
        // Called from another thread, setData must not change the count at once; the change shows
        // only after the main looper runs.
        assertEquals(0, adapter.getCount());
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getCount());
    }
}

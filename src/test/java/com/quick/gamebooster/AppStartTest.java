/*
 * Runs under Robolectric with the manifest's application, or the one a @Config names. The first
 * test installs a game, builds each queued service, starts the launcher activity, lets the splash
 * delay pass, then opens the screen it started, polls its boost grid, reads the page titles and
 * game list, clicks the data tab, and prints and checks the results. The second uses an
 * application that stores an older boost list before the app starts, and checks it reaches
 * BoostDataManager and the setting is emptied.
 */
package com.quick.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model.GameInfo;
import com.quick.gamebooster.traffic.BoostDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start as Android runs it: the Application from the manifest, the services it starts,
 * the launcher intent resolved through the package manager, and the splash screen's timeout. It
 * prints the screen reached and what it shows, in lines that begin with [start]:
 * {@code mvn -B -q test -Dtest=AppStartTest 2>/dev/null}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The package that the first test installs and then expects on the boost list.
     */
    private static final String GAME = "com.king.candyfarm";

    @Test
    public void launcherOpensMainScreenWithTheBoostList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationEx);

        // A game on the device, found by the app's first scan.
        FreshStartApplication.install(GAME, "Candy Farm", 0);

        // Android creates each service the application started.
        List<String> services = new ArrayList<>();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent started;
        // Each started intent is taken off the queue once; the service it names is created and
        // given one start command with start id 1.
        while ((started = shadowApp.getNextStartedService()) != null) {
            services.add(started.getComponent().getShortClassName());
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        // The short class name is relative to the app package, hence the leading dot.
        assertTrue(services.toString(), services.contains(".service.lionmobiService"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager finds whatever activity the manifest marks as
        // launcher, so the splash class is never named here.
        ResolveInfo entry = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, entry.activityInfo.name);
        Activity splash = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs main-looper tasks due within three seconds; the checks below need the splash to
        // have started the next screen and finished by then.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(GameBoostActivity.class.getName(), next.getComponent().getClassName());

        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class, next).setup().get();
        AdapterView<?> boostGrid = main.findViewById(R.id.boost_games);
        List<String> boostList = new ArrayList<>();
        // Polls up to 100 times, 100 ms apart, about 10 s in all, because the grid fills from
        // background work; it stops at the first read with items.
        for (int i = 0; i < 100 && boostList.isEmpty(); i++) {
            waitForMainLooper(100);
            Adapter adapter = boostGrid.getAdapter();
            for (int j = 0; j < adapter.getCount(); j++) {
                AppIconInfo info = (AppIconInfo) adapter.getItem(j);
                boostList.add(info.label + " (" + info.packageName + ")");
            }
        }
        ViewPager pager = main.findViewById(R.id.layout_content_container);
        String[] titles = {text(main, R.id.tv_boost), text(main, R.id.tv_game), text(main, R.id.tv_data)};
        // Read before the tab click so it records the page shown at start.
        int shown = pager.getCurrentItem();
        List<String> games = new ArrayList<>();
        Adapter gameList = ((AdapterView<?>) main.findViewById(R.id.data_list)).getAdapter();
        for (int j = 0; j < gameList.getCount(); j++) {
            games.add(((GameInfo) gameList.getItem(j)).name);
        }
        // The final checks expect this click to move the pager to page 2; the wait lets the
        // traffic texts fill.
        main.findViewById(R.id.layout_data).performClick();
        waitForMainLooper(2000);

        System.out.println("[start] application: " + app.getClass().getName() + ", services " + services);
        System.out.println("[start] launcher: " + entry.activityInfo.name + " -> " + main.getClass().getName());
        System.out.println("[start] pages: " + String.join(" | ", titles) + "; shown: page " + shown
                + " (" + titles[shown] + ")");
        System.out.println("[start] boost list: " + boostList);
        System.out.println("[start] game list page: " + games);
        System.out.println("[start] tab " + titles[2] + " clicked, page " + pager.getCurrentItem() + " shows: "
                + text(main, R.id.tv_traffic_today) + ", " + text(main, R.id.tv_traffic_month));

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, shown);
        assertTrue(boostList.toString(), boostList.contains("Candy Farm (" + GAME + ")"));
        assertFalse(games.isEmpty());
        assertEquals(2, pager.getCurrentItem());
        // Needs a label, ": ", a number of digits, dots or commas, a space, then text ending in B,
        // e.g. "Today: 1.5 MB".
        assertTrue(text(main, R.id.tv_traffic_today), text(main, R.id.tv_traffic_today).matches(".+: [0-9.,]+ .*B"));
    }

    /** An earlier version's settings: two installed apps and a removed one on the old boost list. */
    public static class UpgradedApplication extends FreshStartApplication {
        @Override
        public void onCreate() {
            // Installs and the setting are written before super.onCreate, so the app's own start
            // sees the old list.
            install("com.example.notes", "Notes", 0);
            install("com.example.maps", "Maps", 0);
            // The old list puts com.example.gone, which is not installed, between the two
            // installed packages; commit writes it before returning.
            getGlobalSettingPreference().edit().putString("boost_games",
                    "[{\"package\":\"com.example.notes\"},{\"package\":\"com.example.gone\"},{\"package\":\"com.example.maps\"}]").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpgradedApplication.class)
    public void earlierBoostListIsMovedIntoTheDatabaseOnce() {
        assertTrue(BoostDataManager.getInstance().isBoostGame("com.example.notes"));
        List<String> packages = new ArrayList<>();
        for (Object item : BoostDataManager.getInstance().getBoostGameListCache(true)) {
            packages.add(((AppIconInfo) item).packageName);
        }
        // Order is kept and the package that is not installed is dropped.
        assertEquals(Arrays.asList("com.example.notes", "com.example.maps"), packages);
        // After the move the setting must read as an empty string; an absent key would give null
        // here.
        assertEquals("", ApplicationEx.getInstance().getGlobalSettingPreference().getString("boost_games", null));
    }

    /** Runs the main looper while the app's background work goes on. */
    private static void waitForMainLooper(long millis) throws InterruptedException {
        // Sleeps in 100 ms steps and runs the main looper after each, so 2000 gives 20 steps and
        // posted results of background work get handled.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

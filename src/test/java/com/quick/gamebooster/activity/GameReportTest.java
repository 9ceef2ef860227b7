/*
 * Checks that the game report counts a game that was played, and that the report's grid keeps only
 * the eight games with the most runtime. The first test grants usage access and starts
 * lionmobiService. It fakes foreground switches by adding usage stats and broadcasting
 * APP_STARTED. It waits until RuntimeStatsStore records one start today, then opens
 * GameReportActivity and reads the day's figures and the first weekly record. The second test
 * feeds GameReportAdapter directly with nine weekly stats.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.GameReportAdapter;
import com.quick.gamebooster.lock.RuntimeStatsStore;
import com.quick.gamebooster.model.AppWeekStats;
import com.quick.gamebooster.service.lionmobiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds a usage record for pkg that spans the last second and ends now. It then broadcasts
     * APP_STARTED with the package name, limited to this app's package. Idling the main looper
     * lets the receiver run before the method returns.
     */
    private void toFront(String pkg) {
        long now = System.currentTimeMillis();
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        app.sendBroadcast(new Intent("com.quick.gamebooster.intent.action.APP_STARTED").setPackage(app.getPackageName())
                .putExtra("packageName", pkg));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls done every 20 ms while running the main looper, until done is true or millis have
     * passed. done is called once more after the loop, so a condition that turns true at the
     * deadline still passes. A timeout fails the test through assertTrue.
     */
    static void waitFor(long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Opens the report as if from the data page, through the "parent_type" extra, and waits up to
     * 5 s for its records.
     */
    private GameReportActivity openReport() throws Exception {
        final GameReportActivity report = Robolectric.buildActivity(GameReportActivity.class,
                new Intent(app, GameReportActivity.class).putExtra("parent_type", "from_data_page")).setup().get();
        waitFor(5000, () -> report.gameRecords != null);
        return report;
    }

    private static String text(GameReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void playedGameIsCountedInTheDayAndTheWeek() throws Exception {
        final String game = "com.king.report";
        // MODE_ALLOWED grants usage access, which the service needs to follow foreground apps
        // here.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);

        toFront(game);
        // Keeps the game in front for 1100 ms, so its runtime is at least 1000 ms; the bytes check
        // at the end depends on this.
        Thread.sleep(1100);
        toFront("com.example.browser");
        // the game counts as closed once it stayed in the background for more than 10 s
        waitFor(20000, () -> RuntimeStatsStore.instance(app).getTodayStartCount(game) == 1);

        GameReportActivity report = openReport();
        assertEquals("1", text(report, R.id.gamereport_day_count_total));
        assertNotEquals("00s", text(report, R.id.gamereport_day_runtime_total));
        // The single start of the game is expected as the first weekly record, with count 1 and
        // its milliseconds in totalStats.bytes.
        AppWeekStats played = (AppWeekStats) report.gameRecords.get(0);
        assertEquals(game, played.name);
        assertEquals(1, played.totalStats.count);
        assertTrue(played.totalStats.bytes >= 1000);
    }

    @Test
    public void gridKeepsTheEightLongestRunningGames() {
        ArrayList<AppWeekStats> week = new ArrayList<AppWeekStats>();
        // Nine games, com.game1 to com.game9, with runtimes of 1000 to 9000 ms in rxStats.bytes.
        for (int i = 1; i <= 9; i++) {
            AppWeekStats stats = new AppWeekStats("com.game" + i);
            stats.rxStats.bytes = i * 1000L;
            week.add(stats);
        }
        GameReportAdapter grid = new GameReportAdapter(app);
        grid.setList(week);
        // One of nine is dropped. Item 0 is com.game9 (9000) and item 7 is com.game2 (2000), so
        // the list is sorted by runtime, longest first, and com.game1 (1000) falls off.
        assertEquals(8, grid.getCount());
        assertEquals("com.game9", ((AppWeekStats) grid.getItem(0)).name);
        assertEquals("com.game2", ((AppWeekStats) grid.getItem(7)).name);
    }
}

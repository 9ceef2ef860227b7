/*
 * Runs a full game-protect session. The test grants usage access, starts the service, and turns
 * battery saving on from the settings screen. It then brings a game to the front so BatteryMonitor
 * starts, posts per-app speed stats, books today's traffic, and lowers the battery. Leaving for a
 * browser leads to a quit check; running that check posts notification 32. The report opened from
 * that notification and the two rank screens it leads to are then checked. The helpers fake the
 * foreground app, broadcast battery levels, wait by polling, and open an activity from the last
 * intent started by another.
 */
package com.quick.gamebooster.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameProtectActivity;
import com.quick.gamebooster.activity.GameProtectSettingActivity;
import com.quick.gamebooster.activity.GameProtectSpeedRankActivity;
import com.quick.gamebooster.activity.GameProtectTrafficRankActivity;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model.DailyTrafficRecord;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model2.TrafficStats2;
import com.quick.gamebooster.service.lionmobiService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GameProtectTest {

    static final String GAME = "com.supercell.clash";

    private final Application app = RuntimeEnvironment.getApplication();

    private void bringToFront(String pkg) {
        long now = System.currentTimeMillis();
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                        .setLastTimeUsed(now).build());
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, so about 10 s
     * at most. The final call then asserts, so a timeout fails the test. Being static and
     * package-private, it is also used by BatteryRankTest.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private void toFront(String pkg) {
        bringToFront(pkg);
        // Besides the usage-stats entry, this broadcast tells the app's own receivers which
        // package started; setPackage limits it to this app.
        app.sendBroadcast(new Intent("com.quick.gamebooster.intent.action.APP_STARTED").setPackage(app.getPackageName())
                .putExtra("packageName", pkg));
        ShadowLooper.idleMainLooper();
    }

    private void battery(int level) {
        // Sent sticky, so a receiver registered later still gets the latest level. A scale of 100
        // makes the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // The class to build is taken from the started intent's component name, and the same
        // intent is passed on so its extras reach the activity.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void protectedGameSessionIsGatheredAndReported() throws Exception {
        // Usage-stats access is allowed for this app's uid, so that its usage queries are
        // permitted.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        bringToFront(app.getPackageName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        battery(80);

        GameProtectSettingActivity settings = Robolectric.buildActivity(GameProtectSettingActivity.class).setup().get();
        // One click turns battery saving on. The next two lines check the checkbox state and the
        // persisted "battery_save" preference.
        settings.findViewById(R.id.cb_battery_save).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_battery_save)).isChecked());
        assertTrue(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("battery_save", false));
        // The application flag updates after the preference, so the test waits for it before
        // starting the game.
        waitFor(() -> ApplicationEx.getInstance().batterySaveEnabled);

        toFront(GAME);
        waitFor(() -> BatteryMonitor.instance().isStarted());
        // Fast reports a higher speed (9000) than slow (100), which decides the order of the speed
        // rank checked later.
        EventBus.getDefault().post(new TrafficStats2(new ArrayList(Arrays.asList(
                new AppStat("com.example.slow", 100, 0), new AppStat("com.example.fast", 9000, 100)))));
        // per-app traffic counters cannot be read here; today's traffic goes in as the sampler books it
        TrafficManager traffic = TrafficManager.instance(app);
        // 2048 + 8192 = 10240 bytes, which the report shows as 10KB.
        traffic.restorePackageItemData(new DailyTrafficRecord("com.example.slow", 2, 0, 0, 0, 2048, 0));
        traffic.restorePackageItemData(new DailyTrafficRecord("com.example.fast", 2, 0, 0, 0, 8192, 0));
        // The battery falls from 80 to 70 while the game is in front, and this drop is what the
        // report's consumption figure is based on.
        battery(70);

        toFront("com.example.browser");
        // Leaving the game for a non-game app sets quitCheckTask. The test runs the task directly
        // instead of waiting for its delay.
        waitFor(() -> GameProtectManager.getInstance().quitCheckTask != null);
        GameProtectManager.getInstance().quitCheckTask.run();   // the 30 s quit check comes due
        ShadowNotificationManager notices = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notices.getNotification(32) != null);

        // The report is opened with the intent saved inside the notification's PendingIntent, just
        // as a tap on the notice would open it.
        Intent reportIntent = Shadows.shadowOf(notices.getNotification(32).contentIntent).getSavedIntent();
        GameProtectActivity report = Robolectric.buildActivity(GameProtectActivity.class, reportIntent).setup().get();
        // The protect time is shown as a start and end joined by " - ".
        assertTrue(text(report, R.id.tv_protect_time).contains(" - "));
        // Only the one protected game is listed in the report.
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.lin_protect_games)).getChildCount());
        assertEquals("4.44KB/s", text(report, R.id.tvAverageSpeed));
        assertEquals("100mAh", text(report, R.id.tvTotalConsumptionElectric));
        assertEquals("10KB", text(report, R.id.tvTotalData));

        // The arrow opens the speed rank, where fast comes first with 9000 against 100.
        report.findViewById(R.id.imgArrowRank).performClick();
        final GameProtectSpeedRankActivity speed = open(report);
        waitFor(() -> speed.rankItems.size() == 2);
        assertEquals("com.example.fast", ((AppStat) speed.rankItems.get(0)).packageName);

        // The net speed label opens the traffic rank, where fast leads with 8192 bytes against
        // 2048.
        report.findViewById(R.id.tvNetSpeed).performClick();
        final GameProtectTrafficRankActivity traffics = open(report);
        waitFor(() -> traffics.rankItems.size() == 2);
        assertEquals("com.example.fast", ((NamedValue) traffics.rankItems.get(0)).name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

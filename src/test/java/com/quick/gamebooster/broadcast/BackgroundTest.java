/*
 * Sends system broadcasts and the app's alarm intent to FreshStartApplication and checks what they
 * start and post. Boot starts the main service, and alarm 1 wakes the message service, whose
 * notification opens the main screen for a boosted game. Alarm 32 posts a report notification,
 * screen off and on stop and restart foreground tracking, and the home key drops the in-game menu.
 * Each broadcast idles the main looper so receivers have run before the checks; notifications are
 * read by id from the shadow notification manager.
 */
package com.quick.gamebooster.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.activity.NetworkMonitorActivity;
import com.quick.gamebooster.service.DailyMessageService;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.ForegroundPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** What the system's broadcasts and the app's alarms start and do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Addresses the alarm to this package only, with its request type in alarm_request_type.
     */
    private Intent alarm(int type) {
        return new Intent("com.quick.booster.action.alarm").setPackage(app.getPackageName())
                .putExtra("alarm_request_type", type);
    }

    @Test
    public void bootStartsTheMainService() {
        // Drains the services the application started on its own, so the next read returns only
        // what boot started.
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // the application's own start
        }
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(lionmobiService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dailyAlarmWakesTheMessageServiceWhichRemindsOfABoostedGame() throws Exception {
        FreshStartApplication.install("com.example.racing", "Racing", 0);
        ApplicationEx.getInstance().boostDatabase.addBoostApp("com.example.racing");
        FreshStartApplication.startService(lionmobiService.class);
        // Only the main service runs; the alarm starts the message service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = app.getPackageName();
        running.service = new ComponentName(app, lionmobiService.class);
        // The activity manager will report only lionmobiService as running in this process.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        broadcast(alarm(1));
        Intent woken = null;
        // Drains every started service and keeps the DailyMessageService intent; if none was
        // started, woken stays null and the next line fails.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(DailyMessageService.class.getName())) {
                woken = started;
            }
        }
        assertEquals("true", woken.getStringExtra("wake_from_alarm"));
        Robolectric.buildService(DailyMessageService.class, woken).create().startCommand(0, 1);
        // The result of waitFor is asserted, so a timeout fails here rather than on the null read
        // below.
        assertTrue(FreshStartApplication.waitFor(() -> notifications.getNotification(1024) != null));
        Intent open = Shadows.shadowOf(notifications.getNotification(1024).contentIntent).getSavedIntent();
        assertEquals(GameBoostActivity.class.getName(), open.getComponent().getClassName());
        // The notification's saved intent opens the main screen for the boosted game.
        assertEquals("com.example.racing", open.getStringExtra("PackageName"));
    }

    @Test
    public void trafficReportAlarmPostsItsNotification() {
        broadcast(alarm(32));
        Notification report = notifications.getNotification(8);
        Intent open = Shadows.shadowOf(report.contentIntent).getSavedIntent();
        assertEquals(NetworkMonitorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_notification", open.getStringExtra("parent_type"));
    }

    @Test
    public void screenOffPausesForegroundTrackingAndScreenOnResumesIt() throws Exception {
        // Grants this app's uid usage-stats access, which foreground tracking uses.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        FreshStartApplication.startService(lionmobiService.class);
        FreshStartApplication.startService(DailyMessageService.class);
        ForegroundPackageManager tracking = ApplicationEx.getInstance().foregroundMonitor;
        tracking.startGetForegroundPackage();

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Polled both ways, since the timer's state changes through the services rather than in
        // the broadcast call itself.
        assertTrue(FreshStartApplication.waitFor(() -> !tracking.isCheckTimerStarted()));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(FreshStartApplication.waitFor(tracking::isCheckTimerStarted));
        // Stops the timer so it does not outlive the test.
        tracking.stopForegroundPackage();
    }

    @Test
    public void homeKeyClosesTheInGameMenuButRecentAppsLeavesIt() {
        FreshStartApplication.startService(lionmobiService.class);
        ApplicationEx.getInstance().statsHelper.addMenuView();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The first overlay window is the in-game menu, confirmed by its menuHome control.
        View menu = windows.getViews().get(0);
        assertNotNull(menu.findViewById(R.id.menuHome));

        // The same broadcast with reason recentapps leaves the menu in place, while homekey
        // removes it.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(windows.getViews().contains(menu));
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertFalse(windows.getViews().contains(menu));
    }
}

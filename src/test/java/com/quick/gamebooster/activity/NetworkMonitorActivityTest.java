/*
 * Checks per-app traffic sampling and its display. A shadow UidTrafficStats feeds counters for an
 * installed video app, which gets a uid of its own. The first test starts the main service the
 * application queued, raises the counters and waits until today's stored total appears. It then
 * opens the network monitor from the main screen and checks the day page's pie and legend and the
 * month page's total and today's chart point. The second test checks that the float traffic window
 * comes and goes with the notification broadcast and with the settings switch.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.page.Page;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.TrafficManager;
import com.quick.gamebooster.traffic.UidTrafficStats;
import com.quick.gamebooster.view.TrafficFloatView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Per-app traffic sampled by the main service, stored by day, shown on the monitor's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficStats.class)
public class NetworkMonitorActivityTest {

    private static final String VIDEO = "com.example.video";
    /** Robolectric gives this app a random uid; the video app's differs, or both would count its bytes. */
    private static final int UID = Process.myUid() + 1;

    /**
     * Set in setUp before every test, since Robolectric builds a new application per test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Counters left by an earlier test are cleared first, so every test starts from zero
        // traffic.
        UidTrafficStats.clear();
        PackageInfo info = FreshStartApplication.install(VIDEO, "Video", ApplicationInfo.FLAG_INSTALLED);
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        // The uid is set before the package is installed so the package manager maps UID to this
        // app and the sampler can name the app behind the bytes.
        info.applicationInfo.uid = UID;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls the condition about every 100 ms and runs up to 100 ms of main-looper work on each
     * pass, so work posted by background threads can finish. After the deadline it fails unless
     * the condition has become true.
     */
    private static void await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sampledTrafficShowsOnDayAndMonthPages() throws Exception {
        // Starting counters of 1000 received and 100 sent bytes form the baseline the first sample
        // sees.
        UidTrafficStats.set(UID, 1000, 100);
        // The application starts its main service, which starts the traffic sampling.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(lionmobiService.class.getName(), service.getComponent().getClassName());
        ServiceController<lionmobiService> mainService =
                Robolectric.buildService(lionmobiService.class, service).create().startCommand(0, 1);
        final TrafficManager traffic = TrafficManager.instance(app);
        // The sampler is given a second to take its baseline before the counters change, so the
        // increase is measured from 1000 and 100.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Received bytes grow by 3000000 and sent bytes by 200000, so the day's expected total is
        // 3000000 + 200000 = 3200000 bytes.
        UidTrafficStats.set(UID, 1000 + 3000000, 100 + 200000);
        // Samples are stored at most once every 30 seconds.
        await(40000, () -> traffic.getTodayTraffic() > 0);
        assertEquals(3200000, traffic.getTodayTraffic());

        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // The data tab has to be shown and given a second of looper time before its traffic entry
        // can be clicked.
        main.findViewById(R.id.layout_data).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.layout_traffic_entry).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        final NetworkMonitorActivity monitor = Robolectric.buildActivity(NetworkMonitorActivity.class, next).setup().get();
        final Page day = monitor.pages.get(0);
        final Page month = monitor.pages.get(1);
        // The pages load in the background; percentages and lineChart stay null until the day and
        // month pages have been filled.
        await(5000, () -> ReflectionHelpers.getField(day, "percentages") != null
                && ReflectionHelpers.getField(month, "lineChart") != null);

        // Both pages show the same total because all traffic happened today: the total label, a
        // space, then 3200000 bytes formatted by Android.
        String total = app.getString(R.string.traffic_total) + " " + Formatter.formatFileSize(app, 3200000);
        // Day page: one app takes the whole pie, named in the legend.
        assertEquals(100f, ((float[]) ReflectionHelpers.getField(day, "percentages"))[0], 0);
        LinearLayout legend = (LinearLayout) day.getView().findViewById(R.id.mLinPieListView);
        assertEquals(1, legend.getChildCount());
        assertEquals("Video", ((TextView) legend.getChildAt(0).findViewById(R.id.mPieListItemName)).getText().toString());
        assertEquals(total, ((TextView) day.getView().findViewById(R.id.mTvTotalTraffic)).getText().toString());
        // Month page: the month's total, and today's bytes on today's point of the line.
        assertEquals(total, ((TextView) month.getView().findViewById(R.id.mTvTotalTraffic)).getText().toString());
        // Chart points are held one per day of the month from index 0, so today's point sits at
        // DAY_OF_MONTH minus 1; on the 5th that is index 4.
        List<?> points = ReflectionHelpers.getField(ReflectionHelpers.getField(month, "lineChart"), "dataPoints");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(3200000.0, (double) ReflectionHelpers.callInstanceMethod(points.get(today - 1), "getAixsVal"), 0);
        // Destroying the service stops its sampling so it does not run on into the next test.
        mainService.destroy();
    }

    /** The float window views the app has put up and not yet taken down. */
    private List<View> floatWindows() {
        // The window manager shadow can keep views already removed, so only TrafficFloatView
        // instances still attached count as shown.
        List<View> shown = new ArrayList<>();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof TrafficFloatView && view.isAttachedToWindow()) {
                shown.add(view);
            }
        }
        return shown;
    }

    @Test
    public void floatWindowFollowsNotificationButtonAndSettingsSwitch() {
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        ServiceController<lionmobiService> mainService =
                Robolectric.buildService(lionmobiService.class, service).create().startCommand(0, 1);
        // Each broadcast of this action toggles the float window, so sending it twice must show it
        // and then remove it.
        Intent click = new Intent("com.quick.booster.action.STATUS_BAR_FLOAT_VIEW_CLICK_ACTION");
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();
        assertEquals(1, floatWindows().size());
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();
        assertEquals(0, floatWindows().size());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings switch toggles the same window, so two clicks must show it and then hide it
        // again.
        settings.findViewById(R.id.pnlNetworkFloatBubble).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, floatWindows().size());
        settings.findViewById(R.id.pnlNetworkFloatBubble).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, floatWindows().size());
        mainService.destroy();
    }
}

/*
 * Checks the data page's latency and speed tests and the screen that lists and stops apps using
 * bandwidth. A local portal server on port 80 answers the probes and downloads, and a background
 * thread raises traffic counters at a fixed rate. The first test expects a stored latency and a
 * measured speed within a quarter of the fed rate. The second expects one listed app to be stopped
 * through its background processes, with a result that offers the power stop. The third, with the
 * portal down, expects a failure toast and zero bandwidth.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.traffic.BandwidthManager;
import com.quick.gamebooster.traffic.UidTrafficStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Latency and speed tests on the data page, and the apps using bandwidth stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficStats.class)
public class NetworkSpeedTest {

    private static final String VIDEO = "com.example.video";
    /** Robolectric gives this app a random uid; the video app's differs, or both would count its bytes. */
    private static final int UID = Process.myUid() + 1;

    private Application app;
    /**
     * Read by the counter thread started in receive and cleared in tearDown; volatile makes the
     * clear visible to that thread so its loop ends.
     */
    private volatile boolean traffic = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UidTrafficStats.clear();
        // Started before each test; the latency and speed tests make their requests to this
        // server.
        portal.PortalServer.start(80);
    }

    @After
    public void tearDown() {
        // The counter thread is stopped first so it stops writing counters before the bandwidth
        // monitor and the portal are shut down.
        traffic = false;
        BandwidthManager.instance().stopMonitor();
        portal.PortalServer.stop();
    }

    /**
     * Polls about every 100 ms, running up to 100 ms of main-looper work on each pass, and fails
     * unless the condition holds by the deadline.
     */
    private static void await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Bytes arrive at a steady rate, as the device's counters would count a download. */
    private void receive(final int bytesPerSecond, final boolean perApp) {
        final long start = System.currentTimeMillis();
        new Thread(() -> {
            while (traffic) {
                long bytes = (System.currentTimeMillis() - start) * bytesPerSecond / 1000;
                if (perApp) {
                    UidTrafficStats.set(UID, bytes, bytes / 10);
                } else {
                    ShadowTrafficStats.setTotalRxBytes((int) bytes);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dataPageMeasuresLatencyAndSpeed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active; off Wi-Fi the speed test first asks the user
        // to confirm, as the last test shows.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        main.findViewById(R.id.layout_data).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latency and speed controls sit in the same view tree as the latency button, so its
        // root view is used for all later lookups.
        final View page = main.findViewById(R.id.tv_btn_delay).getRootView();

        // Latency: the favicon probes of the http hosts are answered by the portal replacement.
        page.findViewById(R.id.tv_btn_delay).performClick();
        final String idle = app.getString(R.string.network_latency);
        // The button label returns to its idle text when the latency test finishes, which is how
        // the end is detected.
        await(20000, () -> idle.equals(text(page, R.id.tv_btn_delay)));
        // The measured latency is stored in the global settings as network_latency; -1 is the
        // fallback if nothing was stored.
        long latency = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("network_latency", -1);
        assertTrue(latency > 0);
        assertEquals(latency + "ms", text(page, R.id.tv_latency_value));
        // A finished test leaves the button ready to start the next one.
        page.findViewById(R.id.tv_btn_delay).performClick();
        // Clicking again after a finished run must start a new one, shown by the stop label; the
        // next click stops it so the speed test runs alone.
        assertEquals(app.getString(R.string.stop), text(page, R.id.tv_btn_delay));
        page.findViewById(R.id.tv_btn_delay).performClick();

        // Speed: the downloads come from the addresses the portal gives, at 1000 KB a second.
        receive(1024000, false);
        page.findViewById(R.id.tv_btn_realtime_data).performClick();
        final String startText = app.getString(R.string.start_test);
        await(5000, () -> text(page, R.id.tv_speed_text).endsWith(app.getString(R.string.per_second)));
        // The speed test is left to run 3.5 seconds after it first shows a rate, so the
        // measurement covers several samples.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.tv_btn_realtime_data).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(startText, text(page, R.id.tv_btn_realtime_data));
        long speed = BandwidthManager.instance().getUserNetworkBandwidth();
        // The bounds are 75 and 125 percent of the fed rate: 0.75 × 1024000 = 768000 and 1.25 ×
        // 1024000 = 1280000.
        assertTrue(String.valueOf(speed), speed > 768000 && speed < 1280000);
    }

    @Test
    public void appsUsingBandwidthAreListedAndStopped() throws Exception {
        PackageInfo info = FreshStartApplication.install(VIDEO, "Video", 0);
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo.uid = UID;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // The video app receives 200 × 1024 = 204800 bytes a second and sends a tenth of that.
        receive(200 * 1024, true);

        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.layout_network_entry).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        LionNetworkSpeedActivity speeds = Robolectric.buildActivity(LionNetworkSpeedActivity.class, next).setup().get();
        final ListView list = (ListView) speeds.findViewById(R.id.list_view);
        // Rows appear only once traffic for the app has been seen, so the test waits for exactly
        // one row.
        await(5000, () -> list.getChildCount() == 1);
        assertEquals("Video", text(list.getChildAt(0), R.id.id_netspeed_title));

        // The app's info dialog offers to stop every app listed.
        list.getChildAt(0).findViewById(R.id.id_netspeed_item).performClick();
        // On this dialog the btn_cancel button is the one that leads to the boost screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        next = Shadows.shadowOf(speeds).getNextStartedActivity();
        assertEquals(LionNetworkSpeedBoostActivity.class.getName(), next.getComponent().getClassName());
        LionNetworkSpeedBoostActivity boost = Robolectric.buildActivity(LionNetworkSpeedBoostActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // tv_num counts the apps to be stopped: the one listed video app.
        assertEquals("1", text(boost.coverView, R.id.tv_num));
        boost.coverView.findViewById(R.id.tv_normal_stop).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package last passed to the activity manager for killing
        // background processes; it must be the video app.
        assertEquals(VIDEO, Shadows.shadowOf(am).getBackgroundPackage());

        // Ending its background processes leaves the app running, so the result offers the power stop.
        next = Shadows.shadowOf(boost).getNextStartedActivity();
        assertEquals(LionNetworkSpeedResultActivity.class.getName(), next.getComponent().getClassName());
        LionNetworkSpeedResultActivity result = Robolectric.buildActivity(LionNetworkSpeedResultActivity.class, next).setup().get();
        View root = result.getWindow().getDecorView();
        // Zero is expected here because ending background processes leaves the app running.
        assertEquals("0", text(root, R.id.txt_clean_result));
        assertEquals(View.VISIBLE, root.findViewById(R.id.lin_powerboost_note).getVisibility());
        // The grid is expected to list the one app still running.
        assertEquals(1, ((GridView) root.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void speedTestWithoutThePortalEndsAsFailed() throws Exception {
        // Stopped before the activity opens, so every request the speed test makes fails.
        portal.PortalServer.stop();
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        main.findViewById(R.id.layout_data).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final View page = main.findViewById(R.id.tv_btn_realtime_data).getRootView();
        // Off Wi-Fi the user confirms the test first.
        page.findViewById(R.id.tv_btn_realtime_data).performClick();
        // The test sets no active Wi-Fi network, so the confirmation dialog appears and must be
        // accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        final String startText = app.getString(R.string.start_test);
        await(5000, () -> startText.equals(text(page, R.id.tv_btn_realtime_data)));
        assertEquals(app.getString(R.string.network_test_bad_result_tips), ShadowToast.getTextOfLatestToast());
        // A failed test stores no bandwidth, so zero is expected.
        assertEquals(0, BandwidthManager.instance().getUserNetworkBandwidth());
    }
}

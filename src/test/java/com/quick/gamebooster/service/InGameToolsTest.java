/*
 * Follows a boost-list game through the in-game tools. When the game first comes to the front, a
 * full-screen auto-boost is started. When it comes back, a floating ball is added to the window
 * manager, and tapping the ball opens the tools panel. Moving a non-game app to the front then
 * removes every window view. toFront fakes the foreground app with a usage-stats entry and then
 * sleeps so the running foreground monitor can notice it. windowViews reads the views currently
 * attached through the shadowed window manager.
 */
package com.quick.gamebooster.service;

import static com.quick.gamebooster.FreshStartApplication.install;
import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostFullScreenActivity;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.view.FloatBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class InGameToolsTest {

    private static final String GAME = "com.example.racer";

    @Test
    public void boostListGameInFrontGetsAutoBoostBubbleAndPanel() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        // Mail is installed as a non-game app, so bringing it to the front later should clear the
        // overlays.
        install(GAME, "Racer", 0);
        install("com.example.mail", "Mail", 0);
        FreshStartApplication.startService(lionmobiService.class);
        // addBoostApp returns true only when the package is newly added, so this also proves the
        // game was not already on the list.
        assertTrue(BoostDataManager.getInstance().addBoostApp(GAME));
        app.boostStartEnabled = true;
        app.floatBubbleEnabled = true;
        // Foreground polling must be running, because toFront only changes usage stats and relies
        // on the monitor to see them.
        app.foregroundMonitor.startGetForegroundPackage();

        toFront(GAME);
        assertTrue(waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null));
        Intent boost = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GameBoostFullScreenActivity.class.getName(), boost.getComponent().getClassName());
        // The boost was started automatically rather than by the user, which the autoboost extra
        // marks.
        assertTrue(boost.getBooleanExtra("autoboost", false));

        // Switching to this app and back gives the game a fresh foreground entry. This time the
        // floating ball is expected instead of another boost.
        toFront(app.getPackageName());
        toFront(GAME);
        assertTrue(waitFor(() -> windowViews().stream().anyMatch(v -> v instanceof FloatBall)));
        View ball = windowViews().stream().filter(v -> v instanceof FloatBall).findFirst().get();
        // A down and an up at the same point 50 ms apart form a tap, which opens the panel holding
        // menuRecord.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(windowViews().stream().anyMatch(v -> v.findViewById(R.id.menuRecord) != null));

        toFront("com.example.mail");
        // Once a non-game app is in front, both the ball and the panel must be removed from the
        // window manager.
        assertTrue(waitFor(() -> windowViews().isEmpty()));
    }

    private static void toFront(String pkg) throws InterruptedException {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) ApplicationEx.getInstance()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        // The entry runs from one second ago until now, which makes pkg the most recently used
        // package.
        Shadows.shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // Gives the foreground monitor real time to poll and pick up the new entry before the
        // caller checks anything.
        Thread.sleep(1200);
    }

    private static List<View> windowViews() {
        WindowManager wm = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}

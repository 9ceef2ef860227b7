/*
 * Covers game boosting. In the first test, tapping launch in the main activity's boost grid starts
 * the full-screen boost activity. That activity ends a non-white-listed background app, starts the
 * game through its launcher intent, finishes itself, and records a boost time. The second test
 * reaches into the private boostTimeMap by reflection to backdate the last boost and pins down
 * when canAutoBoost allows another auto-boost.
 */
package com.quick.gamebooster.traffic;

import static com.quick.gamebooster.FreshStartApplication.install;
import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.AdapterView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.activity.GameBoostFullScreenActivity;
import com.quick.gamebooster.service.lionmobiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class BoostGameTest {

    private static final String GAME = "com.example.racer";
    private static final String MAIL = "com.example.mail";
    private static final String MUSIC = "com.example.music";

    @Test
    public void boostEndsBackgroundAppsAndLaunchesTheGame() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        for (String pkg : new String[]{GAME, MAIL, MUSIC}) {
            // substring(12) strips the 12-character "com.example." prefix, giving the labels
            // "racer", "mail" and "music".
            install(pkg, pkg.substring(12), 0);
        }
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Main";
        // Registers a launcher activity for the game, so that resolving its MAIN/LAUNCHER intent
        // yields a component to start.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String pkg : new String[]{app.getPackageName(), MAIL, MUSIC, GAME}) {
            // Four running processes with pids 1000 to 1003: this app, mail, music and the game.
            running.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + running.size(), new String[]{pkg}));
        }
        Shadows.shadowOf(am).setProcesses(running);
        FreshStartApplication.startService(lionmobiService.class);
        // Music is white-listed, so mail is the only other user app the boost is expected to end.
        WhiteListManager.getInstance(app).IgnoreUserPkgAdd(MUSIC);
        assertTrue(BoostDataManager.getInstance().addBoostApp(GAME));
        app.boostStartEnabled = true;
        app.firstRun = false;

        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        AdapterView<?> grid = main.findViewById(R.id.boost_games);
        // Only the one boost-list game appears in the grid.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvLaunch).performClick();
        assertTrue(waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null));
        Intent boost = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GameBoostFullScreenActivity.class.getName(), boost.getComponent().getClassName());
        // A manual launch records a boost time, so an auto-boost for the same game is refused
        // right afterwards.
        assertFalse(app.canAutoBoost(GAME));

        GameBoostFullScreenActivity screen = Robolectric.buildActivity(GameBoostFullScreenActivity.class, boost)
                .setup().get();
        // getBackgroundPackage reports the last package passed to killBackgroundProcesses, which
        // must be mail.
        assertTrue(waitFor(() -> MAIL.equals(Shadows.shadowOf(am).getBackgroundPackage())));
        // Advances two seconds of looper time, so the game launch that the screen posts with a
        // delay has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(GAME, Shadows.shadowOf(screen).getNextStartedActivity().getPackage());
        assertTrue(screen.isFinishing());
        // The boost time is written asynchronously, so waitFor polls until the game's entry
        // appears.
        assertTrue(waitFor(() -> BoostDataManager.getInstance().getBoostTimeInfo().containsKey(GAME)));
    }

    @Test
    public void autoBoostWaitsTwentyMinutes() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        Field field = ApplicationEx.class.getDeclaredField("boostTimeMap");
        field.setAccessible(true);
        // Direct access to the map lets the test set a last-boost time in the past without
        // waiting.
        Map<String, Long> boostTimes = (Map<String, Long>) field.get(app);
        app.boostStartEnabled = true;
        // No entry has been recorded for the game yet, so an auto-boost is allowed.
        assertTrue(app.canAutoBoost(GAME));
        app.updateBoostTime(GAME);
        assertFalse(app.canAutoBoost(GAME));
        // A boost 19 minutes ago still blocks, and one 21 minutes ago allows. The cut-off
        // therefore lies between the two.
        boostTimes.put(GAME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(19));
        assertFalse(app.canAutoBoost(GAME));
        boostTimes.put(GAME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(21));
        assertTrue(app.canAutoBoost(GAME));
        // With boost-on-start turned off, the answer is false whatever the last boost time.
        app.boostStartEnabled = false;
        assertFalse(app.canAutoBoost(GAME));
    }
}

/*
 * Before each test, installs a fake game, starts lionmobiService, sends the boosted-app broadcast
 * for that game and adds the in-game menu overlay. Tests click views found in the window manager's
 * overlay windows, which makes the service start StubRecorderActivity. They wait for that start,
 * answer the stub's capture prompt with a Binder token, and check one of three outcomes: a
 * recording saved for the game, the shot bar returning, or a refusal that leaves nothing behind.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.view.View;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.TrafficEntry;
import com.quick.gamebooster.service.lionmobiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Capture: the in-game panel's controls reach StubRecorderActivity, the system's capture
 * prompt (its grant made here: a MediaProjection token) and the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class StubRecorderActivityTest {

    private static final String GAME = "com.example.racing";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void gameInFront() {
        FreshStartApplication.install(GAME, "Racing", 0);
        FreshStartApplication.startService(lionmobiService.class);
        // What the service broadcasts when it boosts a game.
        app.sendBroadcast(new Intent("com.quick.gamebooster.broadcast.intent.BOOSTED_APP")
                .putExtra("app_package_name", GAME).setPackage(app.getPackageName()));
        // Delivers the boosted broadcast before the menu is added, so the menu belongs to a
        // boosted game.
        ShadowLooper.idleMainLooper();
        ApplicationEx.getInstance().statsHelper.addMenuView();
    }

    /** The view with this id in the overlay windows. */
    private static View overlay(int id) {
        // Searches every view added through the shadowed window manager and returns the first
        // match, or null if none; the tests use null to show that a bar was removed.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Opens the stub the control started, and answers the capture prompt it shows. */
    private StubRecorderActivity answerPrompt(int result) throws Exception {
        // The service starts it from its event thread.
        Intent[] stub = new Intent[1];
        // The one-element array keeps the intent across polls, because getNextStartedActivity
        // takes it off the queue and a second read would not see it again.
        FreshStartApplication.waitFor(() -> stub[0] != null || (stub[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        StubRecorderActivity activity = Robolectric.buildActivity(StubRecorderActivity.class, stub[0]).setup().get();
        Intent prompt = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Binder token = new Binder();
        // A Binder carrying a default IMediaProjection, passed with the result under the
        // platform's projection extra key, so the stub can turn the answer into a projection.
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Shadows.shadowOf(activity).receiveResult(prompt, result,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
        return activity;
    }

    @Test
    public void recordingFromTheInGamePanelIsSavedForTheGame() throws Exception {
        overlay(R.id.menuRecord).performClick();
        // Lets the recording bar appear before its start control is looked up.
        ShadowLooper.idleMainLooper();
        overlay(R.id.img_start).performClick();
        StubRecorderActivity stub = answerPrompt(Activity.RESULT_OK);
        assertTrue(stub.isFinishing());
        // The recording bar counts down before recording starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Read after the countdown, once recording has begun and the helper holds the file it
        // writes to.
        String path = ApplicationEx.getInstance().unusedHelper.filePath;
        overlay(R.id.rel_record_stop).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList videos = ApplicationEx.getInstance().boostDatabase.getVideoListForPackageName(GAME);
        assertEquals(1, videos.size());
        TrafficEntry video = (TrafficEntry) videos.get(0);
        assertEquals(path, video.path);
        assertEquals("Racing", video.label);
        // The saved entry must point at a file that actually exists on disk.
        assertTrue(new File(path).exists());
    }

    @Test
    public void shootBarComesBackOnceTheShotIsTaken() throws Exception {
        overlay(R.id.menuScreenShoot).performClick();
        answerPrompt(Activity.RESULT_OK);
        ShadowLooper.idleMainLooper();
        View shoot = overlay(R.id.menuShoot);
        shoot.performClick();
        // The shoot control hides while the shot is taken and must be back within 100 ms of looper
        // time.
        assertFalse(shoot.isShown());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shoot.isShown());
    }

    @Test
    public void refusedPromptClosesTheStubAndTheBarAndRecordsNothing() throws Exception {
        overlay(R.id.menuRecord).performClick();
        ShadowLooper.idleMainLooper();
        overlay(R.id.img_start).performClick();
        StubRecorderActivity stub = answerPrompt(Activity.RESULT_CANCELED);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(stub.isFinishing());
        // A refusal removes the recording bar from the overlays and never sets a file path.
        assertNull(overlay(R.id.img_start));
        assertNull(ApplicationEx.getInstance().unusedHelper.filePath);
    }
}

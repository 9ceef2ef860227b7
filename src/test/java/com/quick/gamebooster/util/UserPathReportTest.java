package com.quick.gamebooster.util;

import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.service.lionmobiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/**
 * A first start records the new user's path; leaving the main screen ends the recording and posts
 * it to the user-path log, which marks it sent on success and is tried five times at most.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class UserPathReportTest {

    @Before
    public void freshProcess() {
        // The attempt counter is a static of its own, which a new process starts at zero.
        Statistics.retryCount = 0;
        PortalServer.reports.clear();
    }

    @After
    public void stopPortal() {
        PortalServer.stop();
    }

    @Test
    public void pathOfAFirstStartIsPostedAndMarkedSent() throws Exception {
        PortalServer.start(80);
        walkAndExit();
        assertTrue(waitFor(() -> !sendable()));
        // Apps of other test runs on this machine may post to the same server: only this path counts.
        assertEquals(1, PortalServer.reports.stream().filter(r -> r.endsWith(" path=9,4")).count());
    }

    @Test
    public void withTheServerDownItIsTriedFiveTimesAndStaysUnsent() throws Exception {
        walkAndExit();
        List<Integer> attempts = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            int count = Statistics.retryCount;
            if (attempts.isEmpty() ? count != 0 : attempts.get(attempts.size() - 1) != count) {
                attempts.add(count);
            }
            Thread.sleep(50);
        }
        assertEquals(List.of(1, 2, 3, 4, 5, 0), attempts);
        assertTrue(sendable());
    }

    /** Opens the main screen, picks the media tab, and leaves by Back twice. */
    private static void walkAndExit() throws Exception {
        FreshStartApplication.startService(lionmobiService.class);
        assertTrue(ApplicationEx.getInstance().newUserActionStats);
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        main.findViewById(R.id.layout_media).performClick();
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The stored flag that the next start reads: the path still waits to be sent. */
    private static boolean sendable() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("new_user_action_statistics", true);
    }
}

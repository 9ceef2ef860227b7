/*
 * Tests the child locker, and holds helpers other tests in this package call: a polling waitFor,
 * keypad typing, opening the next started activity, and a setup that grants usage access and
 * installs a launchable CHAT. The test sets the password 1234, locks CHAT and brings CHAT to the
 * front through a usage-stats record. It types a wrong code on the window-manager cover, which
 * must log one illegal access and keep the lock. It types the right code, which must clear the
 * lock, and then checks that the illegal-access screen reached through the menu lists that one
 * record.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.service.AppLockService;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.AppLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChildLockerTest {

    static final String CHAT = "com.example.chat";

    /**
     * Each pass idles the main looper so posted work runs, and sleeps so background threads can
     * progress. After 500 passes (about 10 s) the final assertTrue fails the test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Usage access, an installed launchable app, and the services the app starts. */
    static void startLockerWorld(Application app) {
        // Grants the usage-stats app op for the app's own uid and package, so reads through
        // UsageStatsManager are allowed.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The app itself is recorded as the latest used package first, so CHAT is not in front
        // until toFront(app, CHAT) runs in the test.
        toFront(app, app.getPackageName());
        FreshStartApplication.install(CHAT, "Chat", 0);
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        // An activity with a MAIN/LAUNCHER filter makes CHAT show up as a launchable app in
        // package queries.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    static void toFront(Application app, String pkg) {
        long now = System.currentTimeMillis();
        // Adds one usage record for pkg, covering the second before now, with its last use at now.
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** Taps the digits on the keypad inside root; on the locker screen, on the one drawn on top. */
    static void type(View root, String digits) {
        ViewGroup pads = root.findViewById(R.id.lock_lionlockview);
        // The last child of the lock view is the one drawn last, that is on top; screens without
        // lock_lionlockview use passwordView instead.
        ViewGroup pad = pads != null ? (ViewGroup) pads.getChildAt(pads.getChildCount() - 1)
                : (ViewGroup) root.findViewById(R.id.passwordView);
        for (char digit : digits.toCharArray()) {
            key(pad, String.valueOf(digit)).performClick();
            // The looper is idled after every key, so each press is handled before the next one.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A depth-first search that returns the first Button whose text equals label, or null; a hit
     * inside a child group is searched a second time to return it.
     */
    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && key((ViewGroup) child, label) != null) {
                return key((ViewGroup) child, label);
            }
        }
        return null;
    }

    /** Sets 1234 on first use, then locks CHAT from the scanned list. */
    static ChildLockerActivity setPasswordAndLockChat(Application app) throws Exception {
        final ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        assertEquals(View.VISIBLE, locker.findViewById(R.id.layout_coverView).getVisibility());
        // On first use the cover asks for the code twice: once before the right footer button and
        // once after it, to confirm.
        type(locker.getWindow().getDecorView(), "1234");
        locker.findViewById(R.id.lock_footer_b_right).performClick();
        type(locker.getWindow().getDecorView(), "1234");
        assertEquals(View.GONE, locker.findViewById(R.id.layout_coverView).getVisibility());

        // CHAT appears in otherApps only after the app scan, so the row index is taken once it is
        // listed.
        waitFor(() -> indexOf(locker.otherApps) >= 0);
        ViewGroup list = locker.findViewById(R.id.otherappsList);
        View row = locker.otherAdapter.getView(indexOf(locker.otherApps), null, list);
        row.findViewById(R.id.addBtn).performClick();
        // The tap stores the lock in the background, so the test waits for LockStore to contain
        // CHAT.
        waitFor(() -> LockStore.getInstance().getLockedAppList().contains(CHAT));
        return locker;
    }

    /**
     * Returns CHAT's position in apps, or -1 if it is absent.
     */
    private static int indexOf(List<PackageItem> apps) {
        for (int i = 0; i < apps.size(); i++) {
            if (CHAT.equals(apps.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }

    static View lockCover(Application app) {
        // Reads the views added directly to the window manager, where the lock cover lives rather
        // than in an activity.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.layout_app_info) != null) {
                return view;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Consumes the next started activity and builds it from its own intent; T comes from the
        // assignment, so a wrong type shows up as a ClassCastException at the caller.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void lockedAppIsCoveredUntilTheRightPasswordAndWrongOnesAreListed() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startLockerWorld(app);
        ChildLockerActivity locker = setPasswordAndLockChat(app);
        View search = locker.findViewById(R.id.et_app_filter);
        assertTrue(search.requestFocus());
        ((ViewGroup) locker.findViewById(R.id.scrollView)).getChildAt(0).performClick();
        assertFalse(search.isFocused());

        toFront(app, CHAT);
        waitFor(() -> AppLockManager.getInstance().isGameLockState());
        View cover = lockCover(app);
        // A wrong code must record one illegal access for CHAT and leave the lock state on.
        type(cover, "9999");
        waitFor(() -> LockStore.getInstance().getIllegalAccessInfoListByName(CHAT).size() == 1);
        assertTrue(AppLockManager.getInstance().isGameLockState());
        // The right code clears the lock state at once, without any wait.
        type(cover, "1234");
        assertFalse(AppLockManager.getInstance().isGameLockState());

        locker.findViewById(R.id.img_right_titile).performClick();
        ChildLockerMenuActivity menu = open(locker);
        menu.findViewById(R.id.tv_illegal_access_entry).performClick();
        final IllegalAccessActivity illegal = open(menu);
        waitFor(() -> illegal.illegalAccessList != null && illegal.illegalAccessList.size() == 1);
    }
}

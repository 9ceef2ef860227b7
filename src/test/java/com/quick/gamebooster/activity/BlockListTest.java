/*
 * Drives the block-list flow from start to finish. It installs two apps, starts the main service,
 * broadcasts that a game started, and then posts a PackageList of those two apps on the default
 * EventBus. It waits for notification 16 and opens BlockListActivity from that notification's
 * saved content intent. From there it goes to the allow-list screen and its add screen, and taps
 * remove on VIDEO's row. After a pause it reopens the allow list to check that VIDEO was stored
 * there as the only entry.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.ProcessInfo;
import com.quick.gamebooster.model2.PackageList;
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

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    /**
     * GAME is never installed; it appears only as the packageName extra of the app-started
     * broadcast.
     */
    static final String GAME = "com.supercell.blocks";
    static final String TORRENT = "com.example.torrent";
    static final String VIDEO = "com.example.video";

    @Test
    public void blockedAppsAreListedAndTheAllowListIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshStartApplication.install(TORRENT, "Torrent", 0);
        FreshStartApplication.install(VIDEO, "Video", 0);
        // Creates the service and delivers one start command with start id 1, before the broadcast
        // below is sent.
        Robolectric.buildService(lionmobiService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.quick.gamebooster.intent.action.APP_STARTED").setPackage(app.getPackageName())
                .putExtra("packageName", GAME));
        // Robolectric delivers broadcasts through the main looper, so idling it runs the receivers
        // before the event is posted.
        ShadowLooper.idleMainLooper();

        // the apps the bandwidth watch found hogging the network while the game plays
        EventBus.getDefault().post(new PackageList(new ArrayList<>(Arrays.asList(TORRENT, VIDEO))));
        ShadowNotificationManager notices = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // ChildLockerTest.waitFor polls up to 500 times, 20 ms apart (about 10 s), and then
        // asserts, so a missing notification fails the test here.
        ChildLockerTest.waitFor(() -> notices.getNotification(16) != null);
        // The saved intent is the one the notification's PendingIntent wraps, so the activity
        // opens as a tap on the notice would open it.
        Intent toBlockList = Shadows.shadowOf(notices.getNotification(16).contentIntent).getSavedIntent();
        final BlockListActivity blocks = Robolectric.buildActivity(BlockListActivity.class, toBlockList).setup().get();
        ChildLockerTest.waitFor(() -> blocks.blockList.size() == 2);
        // The list order is not fixed, so the test only checks that the first entry is one of the
        // two apps.
        assertTrue(Arrays.asList(TORRENT, VIDEO).contains(((ProcessInfo) blocks.blockList.get(0)).name));

        blocks.findViewById(R.id.img_right_titile).performClick();
        final BlockWhiteListActivity allowed = ChildLockerTest.open(blocks);
        // The allow list is checked only after its loading view stops being visible; before that
        // an empty list would prove nothing.
        ChildLockerTest.waitFor(() -> allowed.loadingView.getVisibility() != android.view.View.VISIBLE);
        assertEquals(0, allowed.shownWhiteList.size());
        allowed.findViewById(R.id.img_right_titile).performClick();
        final BlockAddWhiteListActivity add = ChildLockerTest.open(allowed);
        ChildLockerTest.waitFor(() -> add.displayedPackages.contains(VIDEO));
        // getView builds the row for VIDEO's current index so that its remove button can be tapped
        // outside a real layout pass.
        add.adapter.getView(add.displayedPackages.indexOf(VIDEO), null, add.listView)
                .findViewById(R.id.removeBtn).performClick();
        assertTrue(!add.displayedPackages.contains(VIDEO));

        Thread.sleep(500);   // the list is written in the background
        // A new activity instance has to read the list back from storage, so finding VIDEO here
        // shows it was saved.
        final BlockWhiteListActivity reopened = Robolectric.buildActivity(BlockWhiteListActivity.class).setup().get();
        ChildLockerTest.waitFor(() -> reopened.shownWhiteList.contains(VIDEO));
        assertEquals(1, reopened.shownWhiteList.size());
    }
}

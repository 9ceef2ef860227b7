/*
 * Checks the child lock password change and what follows it. The old password opens the locker,
 * and the menu toggles auto lock and asks for a new password. The new password is entered twice,
 * with a step back in between. The chat app then rejects the old password, logs one illegal access
 * and opens with the new one. A screen-off broadcast finally locks it again. Setup, typing and
 * finding the lock cover come from ChildLockerTest helpers.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.service.DailyMessageService;
import com.quick.gamebooster.traffic.AppLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import thirdparty.locker.settings.LockPreferenceEditor;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordChangeTest {

    @Test
    public void changedPasswordUnlocksAndScreenOffLocksAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChildLockerTest.startLockerWorld(app);
        Robolectric.buildService(DailyMessageService.class).create();
        // The locker used for setup is finished, so a fresh one is built below with the aged
        // unlock time.
        ChildLockerTest.setPasswordAndLockChat(app).finish();
        // Over a minute after the last unlock, the screen asks for the password first.
        LockPreferenceEditor pref = new LockPreferenceEditor(app);
        // The last unlock is set to 120000 ms ago, past the one minute rule, so the new locker
        // shows its cover.
        pref.put(R.string.pref_key_powerclean_unlocktime, System.currentTimeMillis() - 120000);
        pref.apply();
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        ChildLockerTest.type(locker.getWindow().getDecorView(), "1234");
        // Typing the old password 1234 hides the cover.
        assertEquals(View.GONE, locker.findViewById(R.id.layout_coverView).getVisibility());

        locker.findViewById(R.id.img_right_titile).performClick();
        // Keeps the intent that started the menu, so the menu's result can be handed back to the
        // locker by hand below.
        Intent toMenu = Shadows.shadowOf(locker).peekNextStartedActivityForResult().intent;
        ChildLockerMenuActivity menu = ChildLockerTest.open(locker);
        menu.findViewById(R.id.cb_auto_lock).performClick();
        menu.findViewById(R.id.tv_change_password).performClick();
        // Robolectric does not pass results between the two built activities by itself, so the
        // menu's result code is delivered here.
        Shadows.shadowOf(locker).receiveResult(toMenu, Shadows.shadowOf(menu).getResultCode(), null);
        // The cover shows again, now taking the new password.
        assertEquals(View.VISIBLE, locker.findViewById(R.id.layout_coverView).getVisibility());
        ChildLockerTest.type(locker.getWindow().getDecorView(), "5678");
        // The right button takes 5678 as the first entry.
        locker.findViewById(R.id.lock_footer_b_right).performClick();
        // Back to the first entry, the right button reads continue again.
        locker.findViewById(R.id.lock_footer_b_left).performClick();
        assertEquals(app.getString(R.string.button_continue),
                ((TextView) locker.findViewById(R.id.lock_footer_b_right)).getText().toString());
        // Pressing continue again and then typing 5678 completes the change: the cover hides and
        // the saved toast shows.
        locker.findViewById(R.id.lock_footer_b_right).performClick();
        ChildLockerTest.type(locker.getWindow().getDecorView(), "5678");
        assertEquals(View.GONE, locker.findViewById(R.id.layout_coverView).getVisibility());
        // startsWith lets the toast carry more text after the saved message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.password_change_saved)));

        ChildLockerTest.toFront(app, ChildLockerTest.CHAT);
        ChildLockerTest.waitFor(() -> AppLockManager.getInstance().isGameLockState());
        View cover = ChildLockerTest.lockCover(app);
        ChildLockerTest.type(cover, "1234");
        // The old password no longer opens the chat app, and the failed try is logged once for it.
        assertTrue(AppLockManager.getInstance().isGameLockState());
        assertEquals(1, LockStore.getInstance().getIllegalAccessInfoListByName(ChildLockerTest.CHAT).size());
        ChildLockerTest.type(cover, "5678");
        assertFalse(AppLockManager.getInstance().isGameLockState());

        // Screen off is sent as a system broadcast; the chat app must be locked again afterwards.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        ChildLockerTest.waitFor(() -> AppLockManager.getInstance().isGameLockState());
    }
}

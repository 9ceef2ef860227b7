/*
 * Checks that the child lock countdown lets a locked app run until the chosen time ends, then
 * locks it. With a password set and the chat app locked through the ChildLockerTest helpers, the
 * test picks a countdown in the locker menu. It reads the stored end time and brings the chat app
 * to the front. Then it fires the scheduled alarm and advances the main looper's clock, expecting
 * the lock only after the end.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.quick.gamebooster.R;
import com.quick.gamebooster.traffic.AppLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockCountdownTest {

    @Test
    public void countdownLetsTheLockedAppRunUntilItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChildLockerTest.startLockerWorld(app);
        ChildLockerActivity locker = ChildLockerTest.setPasswordAndLockChat(app);

        locker.findViewById(R.id.img_right_titile).performClick();
        ChildLockerMenuActivity menu = ChildLockerTest.open(locker);
        menu.findViewById(R.id.layout_countdown_entry).performClick();
        menu.minutePicker.setValue(1);   // 10 minutes
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The end time is read from the default preference file, named after the package plus
        // "_preferences", under the key the menu writes; 0 if missing.
        long lockTime = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getLong("countdonw_alarm_time", 0);
        // The end should be 600000 ms ahead; the 2000 ms margin covers time spent between the tap
        // and this read.
        assertEquals(10 * 60000, lockTime - System.currentTimeMillis(), 2000);

        ChildLockerTest.toFront(app, ChildLockerTest.CHAT);
        Thread.sleep(1500);   // the lock service polls every 500 ms
        ShadowLooper.idleMainLooper();
        // While the countdown runs, the chat app in front stays unlocked.
        assertFalse(AppLockManager.getInstance().isGameLockState());

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set 5 minutes before the end, at lockTime - 300000 ms.
        assertEquals(lockTime - 5 * 60000, alarm.getTriggerAtMs());
        alarm.operation.send();   // the alarm goes off; the lock waits for the stored lock time
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(AppLockManager.getInstance().isGameLockState());
        // 9 minutes plus 70 s is 610 s, just past the 600 s countdown and its ten-second warning.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);   // the end, then the ten-second warning
        assertTrue(AppLockManager.getInstance().isGameLockState());
    }
}

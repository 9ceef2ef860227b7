/*
 * Keeps a 500 ms poller running while the app lock is needed and reports each change of the
 * foreground activity on the EventBus as a StringHolder. Start requests come from onStartCommand,
 * AppLockResumeEvent and CountdownChangedEvent; stop requests come from AppLockPauseEvent, from
 * CountdownChangedEvent when shouldRunAppLock fails, and from the poller itself when usage access
 * turns out to be revoked. Both transitions go through the synchronized start and stop methods,
 * which share the timer field and post WorkFlag true or false. On destruction the service asks to
 * be started again.
 */
package com.quick.gamebooster.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model.event.AppLockPauseEvent;
import com.quick.gamebooster.model.event.AppLockResumeEvent;
import com.quick.gamebooster.model.event.UsageAccessRevokedEvent;
import com.quick.gamebooster.model2.CountdownChangedEvent;
import com.quick.gamebooster.model2.StringHolder;
import com.quick.gamebooster.model2.WorkFlag;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.lock.PasswordLockController;
import com.quick.gamebooster.traffic.UsageAccessPermission;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class AppLockService extends Service {

    /**
     * Starts empty so that the first non-empty top activity always posts a
     * StringHolder with the top activity.
     */
    String lastTopActivity = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration enables the onEventAsync handlers, which EventBus invokes on a background
        // thread, so they can race with onStartCommand; the synchronized start and stop methods
        // serialize access to the timer.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command; a second start while the poller runs only logs and
        // returns.
        tryStartAppLockTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Re-checks the lock conditions, so the same event can either start or stop the poller.
     */
    public void onEventAsync(CountdownChangedEvent event) {
        if (shouldRunAppLock()) {
            tryStartAppLockTimer();
        } else {
            tryStopAppLockTimer();
        }
    }

    public void onEventAsync(AppLockPauseEvent event) {
        tryStopAppLockTimer();
    }

    public void onEventAsync(AppLockResumeEvent event) {
        tryStartAppLockTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Non-null only while a poller is scheduled; the start method treats non-null as already
     * running.
     */
    private Timer timer;

    /**
     * Returns early while a timer exists, so repeated start calls never stack pollers.
     * WorkFlag(true) is posted before the first poll.
     */
    public synchronized void tryStartAppLockTimer() {

        if (timer != null) {
            Logger.d("AppLockService", "tryStartAppLockTimer: has timer already");
            return;

        } else if (shouldRunAppLock()) {
            Logger.d("AppLockService",  "tryStartAppLockTimer: timer started");

            EventBus.getDefault().post(new WorkFlag().setWork(true));

            timer = new Timer();
            // Polls the foreground activity every 500 ms
            timer.schedule(new TimerTask() {
                public void run() {

                    String topActivity = AppManagerUtil.getTopActivity(AppLockService.this);
                    // Empty results are skipped and repeats are suppressed, so a sequence A, A, B
                    // posts A and then B only.
                    if (!CommonUtil.isEmpty(topActivity) && !topActivity.equals(lastTopActivity)) {

                        EventBus.getDefault().post(new StringHolder(topActivity));

                        lastTopActivity = topActivity;
                    }

                    // On Lollipop and later an empty top activity can mean usage access was
                    // withdrawn; only then is the permission checked, and if it is missing the
                    // revocation is announced and the poller stops itself from inside its own
                    // task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (CommonUtil.isEmpty(topActivity)) {
                            if (!UsageAccessPermission.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {

                                EventBus.getDefault().post(new UsageAccessRevokedEvent());

                                tryStopAppLockTimer();
                            }
                        }
                    }
                }
            }, 0, 500);
        } else {
            Logger.d("AppLockService", "tryStartAppLockTimer: no need start timer");
            return;
        }
    }

    /**
     * Can be called with no timer. WorkFlag(false) is then not posted, and timer simply
     * stays null.
     */
    public synchronized void tryStopAppLockTimer() {
        if (timer != null) {
            timer.cancel();


            EventBus.getDefault().post(new WorkFlag().setWork(false));

            Logger.d("AppLockService", "tryStartAppLockTimer: timer stopped");
        }

        // Reset outside the if so the field is null after any call, which lets the next start
        // create a fresh Timer.
        timer = null;
    }

    // On Lollipop and above the lock needs usage access and a stored password; it always needs a locked app
    private boolean shouldRunAppLock() {

        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasPermission = UsageAccessPermission.isStatAccessPermissionAllow(this, false) && PasswordLockController.isPasswordStored(this);
        }

        // With no locked apps this is false whatever the permission result, so the poller will not
        // start.
        boolean hasLockedApps = LockStore.getInstance().getLockedAppList().size() > 0;

        return hasPermission && hasLockedApps;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service requests its own restart before unregistering, then cancels the timer
        // directly rather than through tryStopAppLockTimer, so no WorkFlag(false) is posted here.
        Intent intent = new Intent(this, AppLockService.class);
        startService(intent);
        EventBus.getDefault().unregister(this);

        if (timer != null) {
            timer.cancel();
            timer = null;
            Logger.d("AppLockService", "tryStartAppLockTimer: timer stopped");
        }
    }
}

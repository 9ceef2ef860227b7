/*
 * Polls the foreground package once a second on a java.util.Timer thread and broadcasts an
 * APP_STARTED intent to this app whenever it changes, while sampling lag and device temperature on
 * the same tick. One shared instance holds the timer, the last seen top package and the smoothed
 * temperatures. None of these change until startGetForegroundPackage succeeds, and
 * stopForegroundPackage cancels the timer. Each tick runs checkLag, then checkTemperature, then
 * the foreground check, and only then stamps lastCheckTime, which the next checkLag measures
 * against; lag and sustained heat are posted as EventBus events.
 */
package com.quick.gamebooster.traffic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model2.ForegroundLostEvent;
import com.quick.gamebooster.model2.LagEvent;
import com.quick.gamebooster.model2.TemperatureConfig;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ThermalHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForegroundPackageManager {

    static ForegroundPackageManager instance = null;
    private Timer checkTimer = null;
    Context context = null;
    /**
     * Starts empty, so the first non-empty top package always differs from it and triggers a
     * broadcast.
     */
    String lastTopActivity = "";
    public AppManagerUtil packageHelper;

    /**
     * Wall-clock millis at the end of the previous tick, or at start; checkLag subtracts it from
     * the current time.
     */
    double lastCheckTime;
    /**
     * Counts slow ticks cumulatively; only reaching 5 resets it, so the slow ticks need not be
     * consecutive.
     */
    private int lagCount = 0;
    /**
     * Grows by one on every tick and by one more when hot; it resets to 0 on a cooler reading or
     * after an alert.
     */
    private int temperatureAlertCount;

    private int cpuTemperature = 0;
    private int batteryTemperature;


    private ForegroundPackageManager(Context c) {
        this.context = c;
        this.packageHelper = new AppManagerUtil(context);
    }

    /**
     * Synchronized lazy creation; the Context from the first call is kept, and later arguments are
     * ignored.
     */
    public static synchronized ForegroundPackageManager instance(Context con) {
        if (instance == null) {
            instance = new ForegroundPackageManager(con);
        }
        return instance;
    }

    /**
     * Leaves the timer unset and returns early when it is already running, when usage access is
     * missing on Lollipop or later, or when called inside the accessibility service process.
     */
    public synchronized void startGetForegroundPackage() {
        if (checkTimer != null) {
            Logger.logDebug("ForegroundPackageManager", "startGetForegroundPackage: has started");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!UsageAccessPermission.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {
                Logger.logDebug("ForegroundPackageManager", "startGetForegroundPackage: no permission");
                return;
            }
        }

        // check if foregroundPackage timer is running in Accessibility process
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // A process entry with this pid and the accessibility process name means this call is
        // running there, where the timer is not started.
        for (ActivityManager.RunningAppProcessInfo pi : procList) {
            if (pi.pid == android.os.Process.myPid()
                    && pi.processName.equals("com.quick.gamebooster:service_accessibility")) {
                Logger.logDebug("ForegroundPackageManager", "unnecessary start foregroundPackage Timer in Accessibility process");
                return;
            }
        }

        Logger.logDebug("ForegroundPackageManager", "startGetForegroundPackage: start");
        // Seeded before scheduling, so the first tick, which fires at once with delay 0, measures
        // a near-zero elapse.
        lastCheckTime = System.currentTimeMillis();
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Must run before lastCheckTime is reset at the end of this task, or the measured
                // elapse would always be near zero.
                checkLag();

                checkTemperature();

                String topPackageName = AppManagerUtil.getTopActivity(context);
                if (!CommonUtil.isEmpty(topPackageName)) {
                    // get boost package
                    String boostPackageName = ApplicationEx.getInstance().lastBoostGame;

                    // Broadcasts only on a change, so a package that stays in front sends one
                    // intent, not one per second.
                    if (!topPackageName.equals(lastTopActivity)) {
                        String lHomePackage = packageHelper.getHomeLauncherPkg();

                        //异步通知
                        Intent intent = new Intent();
                        intent.setAction("com.quick.gamebooster.intent.action.APP_STARTED");
                        intent.putExtra("packageName", topPackageName);
                        intent.putExtra("lastBoostGame", boostPackageName);
                        // visible is true when the new top package is the last boosted game;
                        // isHome is true when it is the launcher.
                        intent.putExtra("visible", topPackageName.equals(boostPackageName));
                        intent.putExtra("isHome", lHomePackage.equals(topPackageName));
                        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        // setPackage limits delivery to receivers in this app, and
                        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach them even when they
                        // are stopped.
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        Logger.logDebug("topPackageName", topPackageName + "- onAccessibilityEvent");

                        lastTopActivity = topPackageName;
                    }
                }

                // An empty top package on Lollipop or later, with usage access gone, means the
                // permission was revoked outside the app. The loss is posted, and the timer is
                // cancelled from inside its own task, which lets the current run finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && CommonUtil.isEmpty(topPackageName)) {
                    //在5.0以上无法拿到包名——没有权限，取消之。
                    if (!UsageAccessPermission.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {
                        Logger.logDebug("ForegroundPackageManager", "startGetForegroundPackage: user cancel permission out of APP");
                        EventBus.getDefault().post(new ForegroundLostEvent());
                        stopForegroundPackage();
                    }
                }

                lastCheckTime =  System.currentTimeMillis();
            }
        }, 0, 1000L);
    }

    final void checkLag() {
        final double now = System.currentTimeMillis();
        double elapse = now - lastCheckTime;

        // Example: the previous tick ended at 10,000 ms and this one starts at 11,150, so elapse
        // is 1,150, which is above 1,100 and counts as lag.
        if (elapse > 1100.0) {
            lagCount++;
        }

        Logger.logDebug("ForegroundPackageManager", "lag detected: " + elapse);

        // The fifth slow tick posts one LagEvent and starts the count over.
        if (lagCount >= 5) {
            EventBus.getDefault().post(new LagEvent());
            lagCount = 0;
            Logger.logDebug("ForegroundPackageManager", "post OnPhoneLagHappened event");
        }
    }


    final void checkTemperature() {
        ++temperatureAlertCount;

        // get cpu temperature
        int temp = ThermalHelper.getDeviceTemperature(context);
        // Integer average that gives the new reading half the weight: from 0, readings of 70 give
        // 35, 52, then 61.
        cpuTemperature = (cpuTemperature + temp) / 2;
        Logger.logDebug(
                "ForegroundPackageManager",
                "device temperature: " + cpuTemperature);

        // Each tick at or above 60 adds 2 in total, so from 0 the fifth consecutive hot tick
        // reaches 10 and posts the temperature; any cooler tick clears the count.
        if (cpuTemperature >= 60) {
            ++temperatureAlertCount;
            if (temperatureAlertCount >= 10) {
                EventBus.getDefault().post(new TemperatureConfig().setTemperature(cpuTemperature));
                temperatureAlertCount = 0;
            }
        }
        else {
            temperatureAlertCount = 0;
        }

        // get battery temperature
        temp = ThermalHelper.getTemperatureSensor();
        // Same halving average for the sensor reading, which raises no alert.
        batteryTemperature = (batteryTemperature + temp) / 2;
    }

    /**
     * Returns the smoothed value, which is 0 until the first tick has run.
     */
    public int getAvgTemperatureCPU() {
        return cpuTemperature;
    }

    public int getAvgTemperatureBattery() {
        return batteryTemperature;
    }

    /**
     * Returns true only when a running timer was cancelled, so a second call returns false;
     * clearing checkTimer lets a later start schedule again.
     */
    public synchronized boolean stopForegroundPackage() {
        boolean success;

        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
            success = true;
            Logger.logDebug("ForegroundPackageManager", "stopForegroundPackage");
        }
        else {
            success = false;
        }

        return success;
    }

    public synchronized boolean isCheckTimerStarted() {
        return checkTimer != null;
    }

}

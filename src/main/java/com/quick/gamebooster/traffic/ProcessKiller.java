/*
 * Stops other apps' background packages through ActivityManager.restartPackage, triggered by
 * screen-off broadcasts, by EventBus package lists and by SkipConfig boost requests. Register
 * hooks up the screen receiver and EventBus, and unRegister undoes both and drops the shared
 * instance. KillProcess walks running processes and then running services, skipping the launcher,
 * the foreground package, a fixed set of names and the whitelist, and posts a PackageItem for each
 * package it stops. Static fields hold the service, the per-run freed memory and kill count, and
 * the time of the last full scan, which limits repeats to one per 20 seconds while
 * ApplicationEx.canBoost() is true.
 */
package com.quick.gamebooster.traffic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.BlockListActivity;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.NameDefault;
import com.quick.gamebooster.model2.PackageItem;
import com.quick.gamebooster.model2.PackageList;
import com.quick.gamebooster.model2.PackageListCopy;
import com.quick.gamebooster.model2.SkipConfig;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CryptoHelper;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.MemoryBoostToast;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.LocaleManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessKiller {
    private ActivityManager activityManager;
    String logTag = this.getClass().getName();
    ApplicationEx appContext;
    /**
     * Static, so every instance and Autokill_tost use the service passed to the most recent
     * constructor call.
     */
    static lionmobiService service = null;
    /**
     * Sum of memory sizes of stopped processes in the current KillProcess run; it is reset at the
     * start of each run and added to only when isCrashAPP is true.
     */
    static long freedMemory = 0;
    /**
     * Counts stopped packages under the same rule as freedMemory.
     */
    static int killedCount = 0;
    /**
     * Set only while a screen-off kill is executing; ScreenOffAutokill checks it before scheduling
     * another.
     */
    static boolean autoKillRunning = false;
    private static ProcessKiller instance = null;
    Boolean screenOffAutokill = false;
    Boolean taskReminder = false;
    /**
     * Percent value refreshed from the memory_used preference on each screen-on; 90 matches that
     * preference's default.
     */
    int memoryUsedThreshold = 90;
    /**
     * Wall-clock millis of the last completed scan in KillProcess; 0 means no scan has run yet.
     */
    private static long lastKillTime = 0;

    /**
     * Wait between screen off and the automatic kill.
     */
    private long screenOffDelay = 8000L;

    /**
     * Not synchronized; after unRegister clears instance, the next call builds a fresh object with
     * the given service.
     */
    public static ProcessKiller getInstance(lionmobiService service) {
        if (instance == null) {
            instance = new ProcessKiller(service);
        }
        return instance;
    }

    public ProcessKiller(lionmobiService service) {
        this.service = service;
        activityManager = (ActivityManager) service
                .getSystemService(Context.ACTIVITY_SERVICE);
        appContext = ApplicationEx.getInstance();
    }

    /**
     * With 0 it posts a NameDefault whose name is empty, and with any other value it shows the
     * memory boost toast; every path through KillProcess passes 0.
     */
    public static void Autokill_tost(int kill) {
        service.getResources();
        if (kill == 0) {
            NameDefault nameDefault = new NameDefault();
            nameDefault.name = "";
            EventBus.getDefault().post(nameDefault);
        } else {
            MemoryBoostToast.showMemoryBoostToast(service, "");
        }
    }

    public void Register() {
        // 注册激活广屏事件
        registerScreenReceiver();
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed here.
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
    }

    // 注册屏幕激活广播
    private void registerScreenReceiver() {
        try {
            final IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            service.registerReceiver(screenReceiver, screenFilter);
        } catch (Throwable e) {
        }
    }

    String pendingToastMessage = null;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    taskReminder = appContext.getGlobalSettingPreference()
                            .getBoolean("task_reminder", true);
                    String memoryused = appContext
                            .getGlobalSettingPreference().getString("memory_used", "90");
                    // A non-numeric preference throws here; the catch logs it and keeps the
                    // previous threshold, while taskReminder has already been updated.
                    int perused = Integer.parseInt(memoryused);
                    memoryUsedThreshold = perused;
                }
            } catch (Exception e) {
                Logger.logDebug("error", e.getStackTrace().toString());

            }

            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Shows a deferred toast once the user unlocks, then clears it so it is shown only
                // once.
                if (pendingToastMessage != null) {
                    MemoryBoostToast.showMemoryBoostToast(service,
                            pendingToastMessage);
                    pendingToastMessage = null;
                }
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                try {
                    screenOffAutokill = appContext.getGlobalSettingPreference()
                            .getBoolean("screenoff_autokill", false);
                    // The kill runs only when the user has enabled screen-off autokill;
                    // autokillreults then decides both whether memory is counted and whether the
                    // foreground package may be stopped.
                    if (screenOffAutokill) {
                        boolean autokillreults = appContext
                                .getGlobalSettingPreference().getBoolean(
                                        "autokillreults", false);
                        ScreenOffAutokill(autokillreults, false);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public void ScreenOffAutokill(final boolean issaveprocess,
                                  boolean isPhonoCall) {
        if (!autoKillRunning) {
            // The Handler binds to the main thread, where this receiver's onReceive runs, so the
            // kill runs there about 8 s later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    autoKillRunning = true;
                    // The same flag is passed twice, so true both counts freed memory and allows
                    // the current package to be stopped; the empty target name matches no process.
                    KillProcess(issaveprocess, issaveprocess, true, 0, "");
                    autoKillRunning = false;
                }
            }, screenOffDelay);
        }
    }

    /**
     * Runs on an EventBus background thread because it is an onEventAsync handler.
     */
    public void onEventAsync(PackageList evnet) {
        ArrayList<String> processesToKill = evnet.packages;
        List<String> curwhiteList = WhiteListManager.getInstance(service)
                .getCurwhiteList();
        final ArrayList<String> processesList = new ArrayList<String>();
        int killed = 0;

        for (String process : processesToKill) {
            // The second test is evaluated on ApplicationEx's sPlaceholderText, not on process, so
            // it gives the same answer for every package in one event.
            if (!curwhiteList.contains(process)
                    && BoostDataManager.getInstance().isGameOrInBoostList(ApplicationEx.getInstance().sPlaceholderText)) {
                activityManager.restartPackage(process);
                processesList.add(process);
                killed++;
            }
        }
        // The count, the copied list and the later onAppsPrevented call all describe the same
        // packages that were stopped.
        BandwidthManager.instance().onAutoKillFinish(killed);
        // BatteryMonitor counts the stopped apps into the protect session.
        EventBus.getDefault().post(new PackageListCopy(processesList));

        // Hands the list to BandwidthManager through TaskExecutor with zero delay; processesList
        // is final so the runnable can capture it.
        TaskExecutor.schedule(0, new Runnable() {
            @Override
            public void run() {
                BandwidthManager.instance().onAppsPrevented(processesList);
            }
        });

        // Statistics are logged only when at least one package was stopped.
        if (killed > 0) {
            //记录
            Statistics.onStartSession(ApplicationEx.getInstance());
            Map<String, String> nums = new HashMap<>();
            nums.put("被清理软件个数", killed + "");
            Statistics.logEvent("网速保护拦截事件", nums);
            Statistics.onEndSession(ApplicationEx.getInstance());
        }
        Logger.logDebug("net-prevent", processesList.size() + " " + evnet.selected);

        // User feedback appears only when the event is marked selected, and the toast and
        // notification name only the first stopped package.
        if (evnet.selected && processesList.size() > 0) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String string = service.getResources().getString(R.string.network_protect_kill_tips);
                    String format = String.format(string, AppManagerUtil.getNameByPackage(this, service,
                            processesList.get(0)));
                    Toast.makeText(service, format, Toast.LENGTH_SHORT)
                                    .show();

                    final Context context = ApplicationEx.getInstance();
                    LocaleManager.updateLocaleIfNeed(context);
                    Intent i = new Intent(context, BlockListActivity.class);
                    i.putExtra("parent_type", "from_notification");
                    //设定notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            context).setSmallIcon(R.drawable.app_icon_system_bar).setLargeIcon(BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.app_icon))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(String.format(service.getResources().getString(R.string.network_protect_kill_tips), AppManagerUtil.getNameByPackage(this, service, processesList.get(0))));
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
                    // request code 0, and FLAG_ONE_SHOT lets it fire once.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Uses the fixed id 16, so a new protection notice replaces the previous one
                    // instead of stacking.
                    notificationManager.notify(16, notification);
                    // 发送通知
                    Statistics.onStartSession(context);
                    Statistics.logEvent("发送网速保护事件通知");
                    Statistics.onEndSession(context);
                }
            });

        }
    }

    /**
     * 杀进程
     *
     * @param isCrashAPP   是否统计释放的内存和进程数
     * @param isKillCurPkg 是否杀掉当前包
     */
    public void KillProcess(boolean isCrashAPP, boolean isKillCurPkg,
                            boolean forceKill, int quickGameFpsSpeedup, String quickGameTargetPkg) {
        // Resets the static counters on every call, even when the throttle below skips the scan.
        killedCount = 0;
        freedMemory = 0;
        service.getResources();
        AppManagerUtil processhelper = new AppManagerUtil(service);
        String homelauncherpkg = processhelper.getHomeLauncherPkg();
        // Scans only if boosting is off, no scan has run yet, or 20,000 ms have passed. Example:
        // last scan at 100,000 and now 115,000 gives 15,000, so while boosting is allowed the call
        // falls to the else branch and only posts the empty NameDefault.
        if (!ApplicationEx.canBoost() || lastKillTime == 0 || System.currentTimeMillis() - lastKillTime >= 20000) {
            Set<String> killprocessnames = new HashSet<String>();
            killprocessnames.clear();

            // Without an ActivityManager nothing is stopped and lastKillTime stays unchanged.
            if (activityManager == null) {
                Autokill_tost(0);
            } else {
                // get whitelist
                List<String> curwhiteList = new ArrayList<String>();
                curwhiteList = WhiteListManager.getInstance(service)
                        .getCurwhiteList();

                List<ActivityManager.RunningAppProcessInfo> RunningAppProcesses = activityManager
                        .getRunningAppProcesses();
                Set<String> TargetProcesses = new HashSet<String>();
                PackageManager packageMgr = service.getPackageManager();
                String curPkg = "";
                // When the current package must be spared, its name goes into curPkg and is
                // skipped below; a failed lookup leaves it empty, which no non-empty process name
                // matches.
                if (!isKillCurPkg) {
                    try {
                        curPkg = processhelper.getCurrentPkg();
                    } catch (Exception e) {
                        curPkg = "";
                    }
                }

                // kill running process
                for (ActivityManager.RunningAppProcessInfo appProcess : RunningAppProcesses) {
                    int pid = appProcess.pid;
                    String processName = appProcess.processName.toString();
                    Logger.logDebug("SKIPPACKAGE", "scan pacakage "
                            + processName);
                    // Skips the launcher, the foreground package, the boost target, this app,
                    // anything containing acmesoft, and a few system process names.
                    if (processName == null || processName.length() == 0
                            || processName.equals(homelauncherpkg)
                            || processName
                            .toLowerCase().contains("acmesoft")
                            || processName.equals(curPkg)
                            || processName.equals("system")
                            || processName.equals(quickGameTargetPkg)
                            || processName.equals("com.android.phone")
                            || processName.equals("com.android.smspush")
                            || processName.equals("com.quick.gamebooster")) {
                        Logger.logDebug("SKIPPACKAGE", " return ");
                        continue;
                    }
                    if (curwhiteList.contains(processName)) {
                        continue;
                    }

                    String appName = "";
                    ApplicationInfo applicationInfo;
                    try {
                        Logger.logInfo(logTag, processName);
                        // Process names that are not installed package names throw
                        // NameNotFoundException and are skipped.
                        applicationInfo = packageMgr.getApplicationInfo(
                                processName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.logDebug("error", e.getStackTrace().toString());
                        continue;
                    }
                    try {
                        appName = applicationInfo.loadLabel(packageMgr)
                                .toString();
                    } catch (Exception e) {

                    }

                    // check app name ,
                    if (appName != null && appName.length() > 0) {
                        PackageItem rule = new PackageItem();
                        String packageName = processName;

                        rule.setPackname(packageName);
                        EventBus.getDefault().post(rule);

                        // Labels stored here let the services loop skip packages already handled.
                        killprocessnames.add(appName);
                        if (isCrashAPP) {
                            // get memory used
                            long memorysize = CryptoHelper.getMemorySizebyPid(
                                    service, pid);
                            freedMemory = freedMemory + memorysize;
                            killedCount++;
                        }

                        // On current Android this call acts like killBackgroundProcesses for the
                        // named package.
                        activityManager.restartPackage(processName);
                    }
                }
                // kill packages of running services
                List<ActivityManager.RunningServiceInfo> services = activityManager
                        .getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                    int pid = serviceInfo.pid;
                    String processName = serviceInfo.service.getPackageName();
                    ApplicationInfo applicationInfo;
                    try {
                        // Here the lookup comes before the skip checks, so an unknown package name
                        // is dropped first.
                        applicationInfo = packageMgr.getApplicationInfo(
                                processName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.logDebug("error", e.getStackTrace().toString());
                        continue;
                    }
                    // This skip list is shorter than the process one: the system, phone and
                    // smspush names are not excluded here.
                    if (processName == null || processName.length() == 0
                            || processName.equals(homelauncherpkg)
                            || processName.toLowerCase().contains("acmesoft")
                            || processName.equals(curPkg)
                            || processName.equals("com.quick.gamebooster")
                            || processName.equals(quickGameTargetPkg)
                            || curwhiteList.contains(processName)) {
                        continue;
                    }
                    String appName = "";
                    try {
                        appName = applicationInfo.loadLabel(packageMgr)
                                .toString();
                    } catch (Exception e) {

                    }
                    // check app name ,
                    if (appName != null && appName.length() > 0) {
                        // A label already handled, by the process loop or an earlier service, is
                        // not stopped or counted again; two packages that share a label count as
                        // one.
                        if (killprocessnames.contains(appName)) {
                            continue;
                        }

                        PackageItem rule = new PackageItem();
                        String packageName = processName;

                        rule.setPackname(packageName);
                        EventBus.getDefault().post(rule);
                        killprocessnames.add(appName);
                        if (isCrashAPP) {
                            // get memory used
                            long memorysize = CryptoHelper.getMemorySizebyPid(
                                    service, pid);
                            freedMemory = freedMemory + memorysize;
                            killedCount++;
                        }

                        activityManager.restartPackage(processName);
                    }
                }
                // Set only after a full scan, so throttled calls do not extend the 20 s window.
                lastKillTime = System.currentTimeMillis();
                Autokill_tost(0);
            }
        } else {
            Autokill_tost(0);
        }
    }

    /**
     * Runs on an EventBus background thread, so the scan and its sleep do not block the poster.
     */
    public void onEventAsync(SkipConfig event) {
        Logger.logInfo("acmetools", "Rec:OnStartMemoryBoost");
        killRequestedProcess(event);
    }

    private void killRequestedProcess(SkipConfig event) {
        try {
            // true counts memory, false spares the foreground package, and event.skipPackage is
            // spared as the boost target.
            KillProcess(true, false, false, event.count, event.skipPackage);
            SystemClock.sleep(50);
        } catch (Exception e) {
            // Any runtime failure during the scan is logged here instead of reaching EventBus.
            Logger.logError("acmetools", "killPro exception: " + e.getMessage());
        }
    }
}

/*
 * A single shared instance records one boost session. start() saves the day's traffic list and the
 * battery level. While a session is running, async event-bus callbacks feed in per-app usage,
 * process counts, game names and battery readings, and a timer samples CPU time for the monitored
 * packages every minute. stop() diffs the traffic lists, ranks apps, estimates drain and copies
 * the results into a NetworkStats snapshot. A background task then saves that snapshot through
 * ProtectDataStore, reloads it and posts a TrafficCounter; loadData() blocks while a save is
 * pending.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.filter.ProcessFilterUtils;
import com.quick.gamebooster.lock.ProtectDataStore;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.model.SpeedRecord;
import com.quick.gamebooster.model2.AppListChangedEvent;
import com.quick.gamebooster.model2.BatteryInfo;
import com.quick.gamebooster.model2.BoostStopEvent;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.model2.PackageListCopy;
import com.quick.gamebooster.model2.PackageNameConfig;
import com.quick.gamebooster.model2.TrafficCounter;
import com.quick.gamebooster.model2.TrafficStats2;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ProcessUtil;
import com.quick.gamebooster.util.ThermalHelper;
import com.quick.gamebooster.util.TraceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unchecked")
public class BatteryMonitor {

    Context context;
    /**
     * Game or boost-list packages seen during the session, each name stored once and guarded by
     * gameLock.
     */
    ArrayList gamePackages;
    int batteryPercent;
    /**
     * Estimated remaining capacity, updated on every BatteryInfo event as percent times
     * totalCapacity divided by 100.
     */
    long currentCapacity;
    /**
     * Copy of currentCapacity taken at start(); it is zero if no BatteryInfo event has arrived
     * yet.
     */
    long startCapacity;
    long totalDrain;
    long stopTime;
    /**
     * Today's traffic lists from TrafficManager, taken at start and at stop, then matched by name
     * in computeWakeDiff.
     */
    ArrayList startList;
    ArrayList stopList;
    Object gameLock;
    /**
     * Values of appUsageMap ordered by descending foreground plus background, rebuilt under
     * sortLock at stop.
     */
    ArrayList sortedApps;
    long startTime;
    /**
     * Running sum of the list sizes from PackageListCopy events during the session.
     */
    int processCount;
    Object sortLock;
    long avgForeground;
    long avgBackground;
    long cpuTime;
    long wakeTotal;
    /**
     * Package name to ProcessTimes; the map object is also the lock for every read and write of
     * it.
     */
    Map monitoredApps;
    long screenTime;
    /**
     * Package name to merged AppStat; mergeUsage writes it under usageLock.
     */
    HashMap appUsageMap;
    /**
     * Volatile so the double-checked locking in instance() never hands out a partly built object.
     */
    private static volatile BatteryMonitor instance;
    /**
     * Stop-list entries whose bytes now hold the growth since start, sorted descending, guarded by
     * wakeListLock.
     */
    ArrayList wakeList;
    Timer samplingTimer;
    Object usageLock;
    ArrayList sortedUsage;
    int avgCpuTemp;
    int avgBatteryTemp;
    /**
     * Device battery capacity, read once when the object is built.
     */
    long totalCapacity;
    double minRate;
    double normalRate;
    double maxRate;
    /**
     * Time of the previous BatteryInfo event; zero means none has arrived yet, so no interval is
     * counted.
     */
    long lastEventTime;
    /**
     * Capacity added while charging, estimated from the rates; it is added back when drain is
     * computed.
     */
    double accumulatedDrain;
    NetworkStats savedState;
    Object stateLock;
    AtomicBoolean running;
    /**
     * True from saveState until the background task has saved savedState; loadData waits while it
     * is set.
     */
    AtomicBoolean savePending;
    Object loadLock;
    NetworkStats loadedState;
    /**
     * True when the store may hold data newer than loadedState.
     */
    AtomicBoolean needsLoad;
    Object wakeListLock;
    Object loadSyncLock;

    private BatteryMonitor() {
        context = ApplicationEx.getInstance().getApplicationContext();
        gamePackages = new ArrayList();
        gameLock = new Object();
        appUsageMap = new HashMap();
        usageLock = new Object();
        running = new AtomicBoolean(false);
        sortedApps = new ArrayList();
        sortLock = new Object();
        wakeList = new ArrayList();
        wakeListLock = new Object();
        monitoredApps = new HashMap();
        sortedUsage = new ArrayList();
        totalCapacity = (long) ThermalHelper.getBatteryCapacity(context);
        minRate = 0;
        normalRate = 0;
        maxRate = 0;
        lastEventTime = 0L;
        savedState = new NetworkStats();
        stateLock = new Object();
        savePending = new AtomicBoolean(false);
        loadLock = new Object();
        loadedState = new NetworkStats();
        loadSyncLock = new Object();
        needsLoad = new AtomicBoolean(true);
        EventBus.getDefault().register(this);
        // Queues the first read of the stored snapshot on the executor.
        loadDataAsync();
        initThresholds();
    }

    private void initThresholds() {
        // Integer division happens before widening to double: a capacity of 3010 gives maxRate
        // 602, minRate 150 and normalRate 1505.
        maxRate = totalCapacity / 5;
        minRate = totalCapacity / 20;
        normalRate = totalCapacity / 2;
    }

    public static BatteryMonitor instance() {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the capacity baselines and every package's counters but keeps the set of monitored
     * packages. With lastProcessTime at zero, the first sample of a session adds the full time the
     * process reports.
     */
    private void resetProcessTimes() {
        startCapacity = 0L;
        totalDrain = 0L;
        accumulatedDrain = 0.0D;
        if (monitoredApps != null && monitoredApps.size() != 0) {
            synchronized (monitoredApps) {
                for (Iterator iterator = monitoredApps.entrySet().iterator(); iterator.hasNext(); ) {
                    ProcessTimes processtimes = (ProcessTimes) ((Map.Entry) iterator.next()).getValue();
                    processtimes.totalTime = 0L;
                    processtimes.lastProcessTime = 0L;
                }
            }
        }
    }

    /**
     * Clears all per-session results so a new start() begins from zero.
     */
    private void resetCounters() {
        avgForeground = 0L;
        avgBackground = 0L;
        appUsageMap.clear();
        sortedApps.clear();
        gamePackages.clear();
        cpuTime = 0L;
        screenTime = 0L;
        wakeTotal = 0L;
        wakeList.clear();
        resetProcessTimes();
        processCount = 0;
        avgCpuTemp = 0;
        avgBatteryTemp = 0;
    }

    private void loadStartList() {
        startList = TrafficManager.instance(context).getTodayList();
        startCapacity = currentCapacity;
    }

    /**
     * The order matters: computeAverages reads the sortedApps that sortAppList builds, and
     * sumWakeTotal adds up the wakeList that computeWakeDiff fills.
     */
    private void collectStopData() {
        stopList = TrafficManager.instance(context).getTodayList();
        avgCpuTemp = ForegroundPackageManager.instance(context).getAvgTemperatureCPU();
        avgBatteryTemp = ForegroundPackageManager.instance(context).getAvgTemperatureBattery();
        totalDrain = computeBatteryDrain();
        sortAppList();
        computeAverages();
        computeWakeDiff();
        sumWakeTotal();
        buildSortedUsage();
    }

    /**
     * The result is always at least 1. Example: start 3000, current 2800, accumulated 50.4 gives
     * 250.
     */
    private long computeBatteryDrain() {
        // Accumulated charging gain is added back, and a negative result is clamped to 0.
        long l = Math.max(startCapacity - currentCapacity + (long) accumulatedDrain, 0L);
        if (l == 0L) {
            // No measurable drain: estimate it from the session length
            l = (stopTime - startTime) / 1000L;
            if (l == 0L) {
                l = 1L;
            }
            // Example: a 180 s session with totalCapacity 3000 gives 3000 × 180 / 9000 = 60. A 1 s
            // session gives 0, which becomes 1.
            l = totalCapacity * l / 9000L;
            if (l == 0L) {
                l = 1L;
            }
        }
        Logger.d("battery-log", l + ", " + currentCapacity + ", " + startCapacity + ", " + (long) accumulatedDrain);
        return l;
    }

    /**
     * Takes a snapshot of each package's total CPU time under the monitoredApps lock, then sorts
     * it ascending and reverses it, so the busiest package comes first.
     */
    private void buildSortedUsage() {
        ArrayList arraylist = new ArrayList();
        synchronized (monitoredApps) {
            Set set = monitoredApps.entrySet();
            Map.Entry entry;
            for (Iterator iterator = set.iterator(); iterator.hasNext(); arraylist.add(new SpeedRecord((String) entry.getKey(), ((ProcessTimes) entry.getValue()).totalTime))) {
                entry = (Map.Entry) iterator.next();
            }
        }
        synchronized (sortedUsage) {
            sortedUsage.clear();
            sortedUsage = (ArrayList) arraylist.clone();
            UsageComparator usagecomparator = new UsageComparator(this);
            Collections.sort(sortedUsage, usagecomparator);
            Collections.reverse(sortedUsage);
        }
    }

    /**
     * Adds up the per-app byte growth that computeWakeDiff stored in wakeList.
     */
    private void sumWakeTotal() {
        wakeTotal = 0L;
        synchronized (wakeListLock) {
            for (Iterator iterator = wakeList.iterator(); iterator.hasNext(); ) {
                NamedValue namedvalue = (NamedValue) iterator.next();
                wakeTotal += namedvalue.bytes;
            }
        }
    }

    /**
     * Each stop entry has the bytes of the first start entry with the same name subtracted from
     * it. The objects from stopList change in place. An entry missing at start keeps its full
     * count: stop 5000 against start 1200 leaves 3800.
     */
    private void computeWakeDiff() {
        synchronized (wakeListLock) {
            for (Iterator iterator = stopList.iterator(); iterator.hasNext(); ) {
                NamedValue namedvalue = (NamedValue) iterator.next();
                Iterator iterator1 = startList.iterator();
                do {
                    if (!iterator1.hasNext())
                        break;
                    NamedValue namedvalue1 = (NamedValue) iterator1.next();
                    if (namedvalue1.name.equals(namedvalue.name)) {
                        namedvalue.bytes -= namedvalue1.bytes;
                        break;
                    }
                } while (true);
                wakeList.add(namedvalue);
            }

            ProcessDrainComparator processdraincomparator = new ProcessDrainComparator(this);
            Collections.sort(wakeList, processdraincomparator);
            Collections.reverse(wakeList);
        }
    }

    /**
     * A second call while running does nothing. running must be set before scheduleSampling, which
     * returns early unless isStarted().
     */
    public synchronized void start() {
        if (running.get())
            return;
        startTime = System.currentTimeMillis();
        resetCounters();
        loadStartList();
        running.set(true);
        scheduleSampling();
        Logger.d("protect", "--- start");
    }

    /**
     * The steps run in order: sampling stops while isStarted() is still true, the results are
     * computed before saveState copies them, and saveState sets savePending before the async task
     * checks it.
     */
    public void stop() {
        if (!running.get())
            return;
        stopTime = System.currentTimeMillis();
        stopSampling();
        collectStopData();
        saveState();
        saveDataAsync();
        running.set(false);
        Logger.d("protect", "--- stop");
    }

    /**
     * Maps session results onto NetworkStats fields: rxBytes and txBytes hold the start and stop
     * times, peakRx the traffic total, peakTx the drain, and startHour and endHour the CPU and
     * battery temperatures. The lists are shallow clones, so the next resetCounters clear() does
     * not empty the snapshot.
     */
    private void saveState() {
        synchronized (stateLock) {
            savedState = new NetworkStats();
            savedState.rxBytes = startTime;
            savedState.txBytes = stopTime;
            savedState.rxSamples = (ArrayList) gamePackages.clone();
            savedState.rxTotal = avgForeground;
            savedState.txTotal = avgBackground;
            savedState.txSamples = (ArrayList) sortedApps.clone();
            savedState.sampleCount = processCount;
            savedState.peakRx = wakeTotal;
            savedState.hourlySamples = (ArrayList) wakeList.clone();
            savedState.peakTx = totalDrain;
            savedState.records = (ArrayList) sortedUsage.clone();
            savedState.startHour = avgCpuTemp;
            savedState.endHour = avgBatteryTemp;
        }
        savePending.set(true);
    }

    /**
     * needsLoad is checked before queuing and again inside the task, because a load may have
     * finished in between.
     */
    private void loadDataAsync() {
        if (!needsLoad.get()) {
            return;
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (needsLoad.get()) {
                        loadData();
                        needsLoad.set(false);
                    }
                }
            };
            TaskExecutor.run(runnable);
            return;
        }
    }

    /**
     * Saves the snapshot under stateLock, then clears savePending and sets needsLoad so the next
     * loadData reads from the store. It then wakes any waiting readers, reloads the data and
     * announces the session.
     */
    private void saveDataAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (savePending.get()) {
                    synchronized (stateLock) {
                        ProtectDataStore.instance().saveData(savedState);
                        savePending.set(false);
                        needsLoad.set(true);
                    }
                    // Wake up callers of loadData() waiting for the save to finish
                    synchronized (loadLock) {
                        loadLock.notifyAll();
                    }
                    loadData();
                    postSessionEvent();
                }
            }
        };
        TaskExecutor.run(runnable);
    }

    /**
     * TrafficCounter carries the session start and stop times in its rxBytes and txBytes fields.
     */
    final void postSessionEvent() {
        TrafficCounter trafficcounter = new TrafficCounter();
        trafficcounter.rxBytes = startTime;
        trafficcounter.txBytes = stopTime;
        EventBus.getDefault().post(trafficcounter);
    }

    /**
     * The ascending sort followed by reverse gives the largest foreground plus background first.
     */
    private void sortAppList() {
        synchronized (sortLock) {
            sortedApps.clear();
            sortedApps.addAll(appUsageMap.values());
            AppStatComparator appstatcomparator = new AppStatComparator(this);
            Collections.sort(sortedApps, appstatcomparator);
            Collections.reverse(sortedApps);
        }
    }

    /**
     * Zero values are left out of both count and sum. Example: foreground values 100, 0 and 300
     * average to 200, not 133.
     */
    private void computeAverages() {
        avgForeground = 0L;
        avgBackground = 0L;
        int foregroundCount = 0;
        int backgroundCount = 0;
        long foregroundSum = 0L;
        long backgroundSum = 0L;
        AppStat appstat;
        for (Iterator iterator = sortedApps.iterator(); iterator.hasNext(); ) {
            appstat = (AppStat) iterator.next();
            if (appstat.foreground != 0L) {
                foregroundCount++;
                foregroundSum += appstat.foreground;
            }
            if (appstat.background != 0L) {
                backgroundCount++;
                backgroundSum += appstat.background;
            }
        }

        avgForeground = foregroundCount == 0 ? 0L : foregroundSum / foregroundCount;
        avgBackground = backgroundCount == 0 ? 0L : backgroundSum / backgroundCount;
    }

    /**
     * A new package is stored as a copy. For a known one, each non-zero value is averaged with the
     * stored one, and a zero leaves the stored value as it is. Example: stored 400, then 200 gives
     * 300, then 100 gives 200, so recent samples weigh more.
     */
    private void mergeUsage(ArrayList arraylist) {
        AppStat appstat;
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ) {
            appstat = (AppStat) iterator.next();
            synchronized (usageLock) {
                AppStat appstat1 = (AppStat) appUsageMap.get(appstat.packageName);
                if (appstat1 == null) {
                    appstat1 = new AppStat(appstat.packageName, appstat.foreground, appstat.background);
                } else {
                    if (appstat.foreground != 0L) {
                        if (appstat1.foreground == 0L)
                            appstat1.foreground = appstat.foreground;
                        else
                            appstat1.foreground = (appstat1.foreground + appstat.foreground) / 2L;
                    }
                    if (appstat.background != 0L) {
                        if (appstat1.background == 0L)
                            appstat1.background = appstat.background;
                        else
                            appstat1.background = (appstat1.background + appstat.background) / 2L;
                    }
                }
                appUsageMap.put(appstat.packageName, appstat1);
            }
        }

    }

    /**
     * Called from start() and after the app list is rebuilt. Sampling needs both monitored
     * packages and a running session. The first run is immediate, then one every 60 s.
     */
    private void scheduleSampling() {
        if (monitoredApps.size() == 0)
            return;
        if (!isStarted())
            return;
        if (samplingTimer == null)
            samplingTimer = new Timer();
        samplingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sampleProcessTimes();
            }
        }, 0L, 60000L);
    }

    /**
     * Packages with no running process (pid -1) are skipped. Only increases are added to
     * totalTime. If the reading drops, for example because the process restarted, the baseline
     * moves to the lower value and nothing is added.
     */
    final void sampleProcessTimes() {
        synchronized (monitoredApps) {
            String s;
            for (Iterator iterator = monitoredApps.keySet().iterator(); iterator.hasNext(); ) {
                s = (String) iterator.next();
                int i = ProcessUtil.getPid(s);
                if (i == -1)
                    continue;
                long l = ProcessUtil.getAppProcessTime(i);
                ProcessTimes processtimes = (ProcessTimes) monitoredApps.get(s);
                if (l > processtimes.lastProcessTime)
                    processtimes.totalTime += l - processtimes.lastProcessTime;
                processtimes.lastProcessTime = l;
            }
        }
    }

    /**
     * A last sample after the timer is cancelled counts the time since the previous tick.
     */
    private void stopSampling() {
        if (monitoredApps.size() == 0)
            return;
        if (!isStarted())
            return;
        samplingTimer.cancel();
        samplingTimer = null;
        sampleProcessTimes();
    }

    /**
     * Rebuilds the monitored set from installed apps, leaving out ignored and unshown packages,
     * system-process entries and apps with ApplicationInfo.FLAG_SYSTEM. Counters collected so far
     * are dropped with the old entries.
     */
    public void onEventAsync(AppListChangedEvent applistchangedevent) {
        synchronized (monitoredApps) {
            monitoredApps.clear();
            List list = WhiteListManager.getInstance(ApplicationEx.getInstance()).getIgnoreAndUnShowList();
            list.addAll(ProcessFilterUtils.getIgnoreSysProcessList());
            PackageManager packagemanager = context.getPackageManager();
            String s;
            for (Iterator iterator = ApplicationEx.getInstance().getInstallAppMap().keySet().iterator(); iterator.hasNext();
                 ) {
                s = (String) iterator.next();
                try {
                    // Skip system apps
                    if ((packagemanager.getApplicationInfo(s, 0).flags & 1) != 0)
                        continue;
                    if (list.contains(s))
                        continue;
                    if (monitoredApps.containsKey(s))
                        continue;
                    monitoredApps.put(s, new ProcessTimes(this));
                } catch (Exception exception) {
                    // A package that can't be looked up, for example because it was just
                    // uninstalled, is skipped.
                    continue;
                }
            }

        }
        scheduleSampling();
    }

    /**
     * Usage samples are merged only while a session is running.
     */
    public void onEventAsync(TrafficStats2 trafficstats2) {
        if (running.get())
            mergeUsage(trafficstats2.items);
    }

    /**
     * Synchronizes on this, the same monitor as start().
     */
    public void onEventAsync(PackageListCopy packagelistcopy) {
        if (running.get()) {
            synchronized (this) {
                processCount += packagelistcopy.list.size();
            }
        }
    }

    /**
     * Only packages that the boost database marks as a game or boost entry are recorded, and only
     * once each.
     */
    public void onEventAsync(NameFlag nameflag) {
        if (!running.get())
            return;
        if (!ApplicationEx.getInstance().boostDatabase.isGameOrInBoostList(nameflag.name))
            return;
        boolean flag = false;
        synchronized (gameLock) {
            String s;
            for (Iterator iterator = gamePackages.iterator(); iterator.hasNext(); ) {
                s = (String) iterator.next();
                if (!s.equals(nameflag.name))
                    continue;
                flag = true;
                break;
            }

            if (!flag) {
                gamePackages.add(nameflag.name);
                Logger.d("protect", "add game: " + nameflag.name);
            }
        }
    }

    /**
     * Handled whether or not a session runs. While charging, the gain over the interval is added
     * to accumulatedDrain, using maxRate when level is 2 and normalRate otherwise. Example:
     * normalRate 1500 over 360000 ms adds 1500 × 360000 / 1000 / 3600 = 150.
     */
    public void onEventAsync(BatteryInfo batteryinfo) {
        if (lastEventTime != 0L) {
            long delta = System.currentTimeMillis() - lastEventTime;
            if (batteryinfo.charging) {
                double rate = batteryinfo.level == 2 ? maxRate : normalRate;
                accumulatedDrain = rate * delta / 1000.0 / 3600.0 + accumulatedDrain;
            }
        }
        lastEventTime = System.currentTimeMillis();
        batteryPercent = batteryinfo.batteryPercent();
        // Example: 80 % of 3000 gives 2400.
        currentCapacity = batteryPercent * totalCapacity / 100L;
    }

    public long getAvailBatteryCapacity() {
        return currentCapacity;
    }

    /**
     * Starts a session, which does nothing if one is already running, and records the configured
     * package as a game.
     */
    public void onEventAsync(PackageNameConfig packagenameconfig) {
        start();
        onEventAsync(new NameFlag(packagenameconfig.packageName, true));
    }

    public void onEventAsync(BoostStopEvent booststopevent) {
        stop();
    }

    public boolean isStarted() {
        return running.get();
    }

    /**
     * Returns the cached snapshot unless a newer one may be stored. Otherwise it waits until no
     * save is pending, retrying after an interrupt, and then reads the store under loadSyncLock.
     */
    public NetworkStats loadData() {
        if (!needsLoad.get())
            return loadedState;
        synchronized (loadLock) {
            while (savePending.get()) {
                try {
                    Logger.d("protect", "load data wait -----");
                    loadLock.wait();
                } catch (Exception exception) {
                    Logger.d("error", TraceUtils.getFileLineMethod() +
                            exception.getMessage());
                }
            }
        }

        synchronized (loadSyncLock) {
            needsLoad.set(false);
            loadedState = ProtectDataStore.instance().loadData();
            Logger.d("protect", "load data success ------");
        }
        return loadedState;
    }

    /**
     * Removes this object from the event bus when it is garbage-collected.
     */
    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Queries the capacity again on each call instead of using the cached totalCapacity.
     */
    public static long batteryCapacity() {
        return (long) ThermalHelper.getBatteryCapacity(ApplicationEx.getInstance().getApplicationContext());
    }

    /**
     * Creates the shared instance if it doesn't exist yet.
     */
    public static long availBatteryCapacity() {
        return instance().getAvailBatteryCapacity();
    }
}

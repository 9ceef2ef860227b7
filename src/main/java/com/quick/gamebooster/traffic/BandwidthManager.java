package com.quick.gamebooster.traffic;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.lock.NetworkStatsDatabase;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model2.PackageList;
import com.quick.gamebooster.util.SpeedFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Network speed from android.net.TrafficStats: the device total and every installed app that may
 * use the network, sampled once a second while the monitor or a game's network protection runs.
 * Each sample posts the list of per-app speeds. While a game is
 * protected, apps that keep using the network beside it are handed to ProcessKiller, and the ones
 * it stops are written to the block list.
 */
public class BandwidthManager {

    private static BandwidthManager instance;

    /** Speed in bytes per second above which an app counts as using the network. */
    private static final long PROTECT_SPEED = 10 * 1024;
    /** Samples in a row over PROTECT_SPEED before an app is stopped. */
    private static final int PROTECT_SAMPLES = 3;

    Context context;
    private final TotalTraffic total = new TotalTraffic(this);
    /** Keyed by uid; apps sharing a uid are counted once. */
    private final Map<Integer, PackageTraffic> apps = new HashMap<Integer, PackageTraffic>();
    private Timer timer;
    private long lastSampleTime;
    private boolean monitoring;
    private boolean protecting;
    private String protectPackage;
    private boolean killPending;
    private long preventCount;
    private final Set<String> preventedPackages = new HashSet<String>();
    private String netConsumer;

    private BandwidthManager(Context context) {
        this.context = context;
    }

    public static synchronized BandwidthManager instance() {
        if (instance == null) {
            instance = new BandwidthManager(ApplicationEx.getInstance());
        }
        return instance;
    }

    static int priorityOf(BandwidthManager manager, String packageName) {
        return manager.getPriority(packageName);
    }

    /**
     * The protected game ranks above every other app.
     */
    private int getPriority(String packageName) {
        return packageName.equals(protectPackage) ? 1 : 0;
    }

    public static String speedToString(long speed) {
        return SpeedFormatter.speedToString(speed);
    }

    public synchronized void startMonitor() {
        monitoring = true;
        startTimer();
    }

    public synchronized void stopMonitor() {
        monitoring = false;
        if (!protecting) {
            stopTimer();
        }
    }

    public synchronized void startProtect(String packageName) {
        protectPackage = packageName;
        protecting = true;
        preventCount = 0;
        preventedPackages.clear();
        startTimer();
    }

    public synchronized void stopProtect() {
        protecting = false;
        protectPackage = null;
        if (!monitoring) {
            stopTimer();
        }
    }

    /**
     * Receive and send speed of the whole device, in that order.
     */
    public synchronized String[] getTotalNetworkSpeedString() {
        return new String[]{total.rxSpeedString(), total.txSpeedString()};
    }

    /**
     * The app using the most bandwidth in the last sample, or null when none is.
     */
    public synchronized String getNetConsumerToShow() {
        return netConsumer;
    }

    /**
     * Apps stopped since the current protection started.
     */
    public synchronized long getPreventCountInRun() {
        return preventCount;
    }

    /**
     * The speed measured by the last speed test, in bytes per second; 0 before any test.
     */
    public long getUserNetworkBandwidth() {
        return ApplicationEx.getInstance().getGlobalSettingPreference().getLong("user_network_bandwidth", 0);
    }

    public void setUserNetworkBandwidth(long speed) {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("user_network_bandwidth", speed).commit();
    }

    /**
     * ProcessKiller has handled the last list, so the next one may be sent.
     */
    public synchronized void onAutoKillFinish(int killed) {
        killPending = false;
    }

    public synchronized void onAppsPrevented(List<String> packages) {
        long now = System.currentTimeMillis();
        for (String packageName : packages) {
            NetworkStatsDatabase.instance(context).insertBlockInfo(packageName, now, protectPackage);
            preventedPackages.add(packageName);
        }
        preventCount += packages.size();
    }

    private void startTimer() {
        if (timer != null) {
            return;
        }
        loadApps();
        lastSampleTime = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void loadApps() {
        apps.clear();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (!apps.containsKey(info.uid) && !info.packageName.equals(context.getPackageName())
                    && pm.checkPermission(Manifest.permission.INTERNET, info.packageName) == PackageManager.PERMISSION_GRANTED) {
                apps.put(info.uid, new PackageTraffic(this, info.packageName));
            }
        }
    }

    synchronized void sample() {
        long now = SystemClock.elapsedRealtime();
        long interval = lastSampleTime == 0 ? 1000 : now - lastSampleTime;
        lastSampleTime = now;
        total.updateRxBytes(TrafficStats.getTotalRxBytes(), interval);
        total.updateTxBytes(TrafficStats.getTotalTxBytes(), interval);

        ArrayList<AppStat> stats = new ArrayList<AppStat>();
        ArrayList<String> toStop = new ArrayList<String>();
        List allowed = protecting ? com.quick.gamebooster.lock.WhiteListManager.instance(context).getWhiteList() : null;
        for (Map.Entry<Integer, PackageTraffic> entry : apps.entrySet()) {
            long rx = TrafficStats.getUidRxBytes(entry.getKey());
            long tx = TrafficStats.getUidTxBytes(entry.getKey());
            if (rx < 0 || tx < 0) {
                continue;
            }
            PackageTraffic traffic = entry.getValue();
            traffic.updateRxBytes(rx, interval);
            traffic.updateTxBytes(tx, interval);
            stats.add(new AppStat(traffic.packageName, traffic.rxSpeed(), traffic.txSpeed()));
            if (protecting && traffic.rxSpeed() + traffic.txSpeed() >= PROTECT_SPEED
                    && !traffic.packageName.equals(protectPackage)
                    && !allowed.contains(traffic.packageName)
                    && !preventedPackages.contains(traffic.packageName)) {
                if (++traffic.sampleCount >= PROTECT_SAMPLES) {
                    toStop.add(traffic.packageName);
                }
            } else {
                traffic.sampleCount = 0;
            }
        }

        ArrayList<AppStat> active = new ArrayList<AppStat>();
        for (AppStat stat : stats) {
            if (stat.foreground + stat.background > 0) {
                active.add(stat);
            }
        }
        // Ascending order, so the last entry is the top consumer.
        Collections.sort(active, new TrafficComparator(this));
        netConsumer = active.isEmpty() ? null : active.get(active.size() - 1).packageName;

        EventBus.getDefault().post(new com.quick.gamebooster.model2.TrafficStats2(stats));

        if (!toStop.isEmpty() && !killPending) {
            killPending = true;
            EventBus.getDefault().post(new PackageList(toStop));
        }
    }
}

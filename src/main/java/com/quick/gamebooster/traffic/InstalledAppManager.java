/*
 * Keeps a shared, in-memory picture of the installed packages and turns it into per-app items for
 * scans. The constructor registers a package add/remove receiver and this object on EventBus, then
 * fills the label and PackageInfo maps on a background task. It sets initialized only when that
 * load ends, and both scan requests and the receiver wait for or check that flag. A scan builds
 * PackageItem objects from the cached PackageInfos and posts each one, and the result is reused
 * for 30 minutes. The static getForceStopList separately works out which running or auto-start
 * apps may be force-stopped and how much memory each one accounts for.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppType;
import com.quick.gamebooster.model.NamedCount;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.model2.AppListChangedEvent;
import com.quick.gamebooster.model2.MessageHolder;
import com.quick.gamebooster.model2.ScanFinishEvent;
import com.quick.gamebooster.model2.ScanRequestEvent;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.ConstantTables;
import com.quick.gamebooster.util.CryptoHelper;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageInfoCache;
import com.quick.gamebooster.util.ProcessUtil;
import com.quick.gamebooster.util.AppManagerUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class InstalledAppManager {
    /**
     * Volatile because it is written by the background loader and read by EventBus async threads
     * and the broadcast receiver. It becomes true once loadAppList finishes, even if loading
     * threw.
     */
    volatile boolean initialized;
    private static InstalledAppManager instance = null;
    /**
     * Filled by loadAppList with lowercased labels. This same map object is handed to
     * ApplicationEx, so later receiver updates are seen there too.
     */
    Map appLabels = null;//package name->label
    /**
     * The source list for every scan in onEventAsync. The receiver adds packages to it as they are
     * installed.
     */
    Map packageInfos = null;//package name->package Info
    PackageChangeReceiver packageReceiver = null;
    List extraList = null;
    /**
     * Scan result cache keyed by package name. A non-empty map younger than 30 minutes is replayed
     * instead of rescanning.
     */
    Map appItems = null;
    /**
     * processedCount and totalCount count only non-system items, and they are reset at the start
     * of each getAppMap pass.
     */
    int processedCount = 0;
    int totalCount = 0;
    PackageManager packageManager = null;
    /**
     * Must be true for getAppMap to proceed, because it returns as soon as it sees false.
     * onEventAsync sets it to true before scanning.
     */
    boolean loading = false;
    private Set<String> homePackages = new HashSet<String>();

    private long lastLoadTime = 0;
    private lionmobiService service;

    private InstalledAppManager(lionmobiService service) {
        this.service = service;
        // The receiver is registered before the maps exist, but it ignores broadcasts until
        // initialized is true, so it never sees null maps.
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        this.service.registerReceiver(packageReceiver, filter);
        this.initialized = false;
        this.appLabels = Collections.synchronizedMap(new HashMap());
        this.packageInfos = Collections.synchronizedMap(new HashMap());
        packageManager = service.getPackageManager();
        // Runs once here, so launchers installed later are not treated as home packages.
        loadHomePackages();
        appItems = Collections.synchronizedMap(new HashMap());
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                loadAppList();
            }

        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns the existing instance if there is one and otherwise constructs it. The service
     * passed on later calls is ignored.
     */
    public static InstalledAppManager initInstance(lionmobiService service) {
        if (InstalledAppManager.instance != null)
            return InstalledAppManager.instance;
        else {
            InstalledAppManager.instance = new InstalledAppManager(service);
            return InstalledAppManager.instance;
        }
    }

    public void unregister() {
        // Clearing the static reference lets the next initInstance build a fresh manager with its
        // own receiver.
        instance = null;
        service.unregisterReceiver(packageReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each PackageInfo from PackageInfoCache is recorded under its package name together with its
     * lowercased label. Any exception stops the loop, but the method still marks itself
     * initialized and posts AppListChangedEvent, so waiters in onEventAsync are released either
     * way.
     */
    final void loadAppList() {
        try {
            PackageManager pm = service.getPackageManager();
            List<PackageInfo> pkgLst = PackageInfoCache.getInstance().getPackageInfoList(service);
            for (PackageInfo info : pkgLst) {
                String appname = String.valueOf(info.applicationInfo.loadLabel(pm));
                if (!TextUtils.isEmpty(appname))
                    appname = appname.toLowerCase();
                appLabels.put(info.packageName, appname);
                packageInfos.put(info.packageName, info);
            }
            ((ApplicationEx) service.getApplication()).setInstallAppMap(appLabels);
        } catch (Exception e) {
            Logger.logDebug("error", e.getStackTrace().toString());
        }
        initialized = true;
        EventBus.getDefault().post(new AppListChangedEvent());
        Logger.logDebug("init", "OnInstalledAppListPrepared");
    }

    /**
     * EventBus runs this on a background thread. It first polls every 20 ms until the initial load
     * has finished, then either rescans or replays the cached items.
     */
    public void onEventAsync(ScanRequestEvent request) {
        while (!initialized) {
            SystemClock.sleep(20);
        }
        long curTime = System.currentTimeMillis();
        // rescan at most every 30 minutes unless nothing is cached
        if (0 == lastLoadTime || curTime - lastLoadTime >= 1800000L
                || appItems == null || appItems.size() <= 0) {
            // loading is set before clearing and scanning, because getAppMap stops at once if
            // loading is false.
            loading = true;
            appItems.clear();
            getAppMap(new ArrayList(packageInfos.values()));
            EventBus.getDefault().post(new ScanFinishEvent());
            int i = 0;
            // Ends only when loading is cleared or when processedCount has reached the
            // non-system total; a second ScanFinishEvent is posted in the latter
            // case.
            while (loading) {
                SystemClock.sleep(50);
                if (processedCount == totalCount) {
                    lastLoadTime = System.currentTimeMillis();
                    loading = false;
                    EventBus.getDefault().post(new ScanFinishEvent());
                    return;
                }
                i++;
            }
        } else {
            // Replays the cache: each item is deselected and reposted as if it had just been
            // scanned, and then a single ScanFinishEvent follows.
            for (PackageItem item : (Collection<PackageItem>) appItems.values()) {
                item.selected = false;
                EventBus.getDefault().post(new MessageHolder(item));
            }
            EventBus.getDefault().post(new ScanFinishEvent());
        }
    }

    /**
     * Builds and posts one PackageItem per usable package. It skips null entries, entries with an
     * empty name, the app's own package and system apps that are disabled. Any exception while
     * building an item silently drops that package.
     */
    protected void getAppMap(List list) {
        processedCount = 0;
        totalCount = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            PackageInfo info = (PackageInfo) iterator.next();
            if (!loading) {
                return;
            }
            try {
                if (info == null || TextUtils.isEmpty(info.packageName) || "com.quick.gamebooster".equals(info.packageName)
                        || ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && !info.applicationInfo.enabled
                        && packageManager.getApplicationEnabledSetting(info.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
                    continue;
                }
                PackageItem item = createAppItem(info);
                item.packageName = info.packageName;
                if (item.getType() != AppType.SYSTEM) {
                    // totalCount goes up before the item is stored and posted, and processedCount
                    // goes up only after, so the two match only when both steps succeed.
                    totalCount++;
                }
                appItems.put(info.packageName, item);
                EventBus.getDefault().post(new MessageHolder(item));
                if (item.getType() != AppType.SYSTEM) {
                    processedCount++;
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Copies version, install times, APK path and size, stopped flag, system/user type,
     * movability, SD-card placement and stoppability from the PackageInfo. If the label fails to
     * load, the package name is used instead.
     */
    final PackageItem createAppItem(PackageInfo info) {
        PackageItem appItem = new PackageItem();
        try {
            appItem.setName(String.valueOf(info.applicationInfo.loadLabel(packageManager)));
        } catch (Exception e) {
            appItem.setName(info.packageName);
        }
        appItem.setPkgName(info.packageName);
        appItem.setCurrentVerName(info.versionName);
        appItem.setCurrentVerCode(String.valueOf(info.versionCode));
        appItem.setFirstInstallTime(info.firstInstallTime);
        appItem.setLastUpdateTime(info.lastUpdateTime);
        appItem.setApkPath(info.applicationInfo.sourceDir);

        File file = new File(info.applicationInfo.sourceDir);
        // A missing or directory sourceDir records size 0 rather than failing.
        if (file.exists() && !file.isDirectory()) {
            appItem.setApkSize(file.length());
        } else {
            appItem.setApkSize(0);
        }

        // installLocation is read reflectively, falling back to the ApplicationInfo field
        int installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        Field installLocationField = null;
        try {
            // The field is looked up on PackageInfo first and on ApplicationInfo second. Reading
            // is then tried against the PackageInfo and, if that fails, against its
            // ApplicationInfo. If nothing can be read, the value stays INSTALL_LOCATION_AUTO.
            installLocationField = PackageInfo.class.getField("installLocation");
        } catch (Exception e) {
            try {
                installLocationField = ApplicationInfo.class.getField("installLocation");
            } catch (Exception e1) {
            }
        }
        if (installLocationField != null) {
            try {
                installLocation = installLocationField.getInt(info);
            } catch (Exception e) {
                try {
                    installLocation = installLocationField.getInt(info.applicationInfo);
                } catch (Exception e1) {
                }
            }
        }
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
            appItem.setStopped(true);
        } else {
            appItem.setStopped(false);
        }
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            appItem.setType(AppType.SYSTEM);
            appItem.setIfCanBeMoved(false);
        } else {
            appItem.setType(AppType.USER);

            //load if can be moved
            if (installLocation != PackageInfo.INSTALL_LOCATION_UNSPECIFIED
                    && installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY) {
                appItem.setIfCanBeMoved(true);
                String installdir = info.applicationInfo.sourceDir;
                // A movable app whose APK path is outside /data/app and /system/app, such as one
                // under /mnt/asec, is recorded as being on the SD card.
                if (installdir.startsWith("/data/app")
                        || installdir.startsWith("/system/app")) {
                    appItem.setOnSdcard(false);
                } else {
                    appItem.setOnSdcard(true);
                }
            } else {
                appItem.setIfCanBeMoved(false);
            }
        }

        // The running flag is taken from ApplicationInfo.enabled, not from process state.
        appItem.setRunning(info.applicationInfo.enabled);
        // home launchers and apps signed like the system cannot be stopped
        if (homePackages.contains(info.packageName)
                || isSystemSigned(info)) {
            appItem.stoppable = false;
        } else {
            appItem.stoppable = true;
        }
        // String.valueOf turns a missing description into the text "null" rather than null.
        appItem.summary = String.valueOf(info.applicationInfo
                .loadDescription(packageManager));
        appItem.setInstallLocation(info.applicationInfo.sourceDir);
        return appItem;
    }

    private void loadHomePackages() {
        homePackages.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Collects every package with a MAIN/HOME activity, meaning the launchers.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                    homePackages.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
    }

    /**
     * Compares the first signature of the platform package "android" with the first signature of
     * the given package. It returns false for a null package, for one without signatures and when
     * "android" cannot be found.
     */
    private boolean isSystemSigned(PackageInfo pak) {
        PackageInfo sys = null;
        try {
            sys = packageManager.getPackageInfo("android",
                    PackageManager.GET_SIGNATURES);
            return pak != null && pak.signatures != null
                    && sys.signatures[0].equals(pak.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns records for apps that may be force-stopped. These are running auto-start apps that
     * are not input methods or excluded, plus other running non-system apps, minus whitelisted
     * packages and this app. When needMemory is set, each record's start holds a memory size and
     * its end holds that record's share of a total.
     */
    public static ArrayList<TrafficRecord> getForceStopList(Context context,
                                                             boolean needMemory) {
        AppManagerUtil util = new AppManagerUtil(context);
        ArrayList<TrafficRecord> list = new ArrayList<TrafficRecord>();
        PackageManager packageManager = context.getPackageManager();
        List<String> normalAppNames = new ArrayList<String>();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService
                        (Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfos = inputMethodManager.getInputMethodList();
        // Installed input methods and the constant exclusion table are never offered for stopping.
        Set<String> keepRunIMEs = new HashSet<String>();
        for (int i = 0; i < inputMethodInfos.size(); i++) {
            keepRunIMEs.add(inputMethodInfos.get(i).getPackageName());
        }
        keepRunIMEs.addAll(ConstantTables.excludedPackages);
        List list2 = util.getAutoStartList(0);
        String[] autoStartLst = new String[list2.size()];
        for (int j = 0; j < autoStartLst.length; j++) {
            PackageItem pitem = (PackageItem) list2.get(j);
            autoStartLst[j] = pitem.pkgName;
        }

        // Candidate auto-start packages keyed by name. addAppToListIfMapped hands out these same
        // record objects, so each package appears only once.
        HashMap<String, TrafficRecord> pkgsIsNotKeepRun = new HashMap<String, TrafficRecord>();
        for (int i = 0; i < autoStartLst.length; i++) {
            String pkgName = autoStartLst[i];
            if (!keepRunIMEs.contains(pkgName)) {
                TrafficRecord newRecord = new TrafficRecord();
                newRecord.name = pkgName;
                pkgsIsNotKeepRun.put(pkgName, newRecord);
            }
        }

        List<NamedCount> spParmlist = ProcessUtil.getRunningAppList(true);
        for (NamedCount namedCount : spParmlist) {
            boolean added = addAppToListIfMapped(context, list, packageManager,
                    pkgsIsNotKeepRun, namedCount.name, namedCount.count);
            if (!added) {
                normalAppNames.add(namedCount.name);
            }
        }
        // Only exact names are removed here. Entries with a process suffix are filtered later,
        // once their base name has been extracted.
        for (int i = 0; i < autoStartLst.length; i++) {
            normalAppNames.remove(autoStartLst[i]);
        }
        TrafficRecord itemToDelete = null;
        List<TrafficRecord> forAutoStartLst = new ArrayList<TrafficRecord>();
        List<String> white = WhiteListManager.getInstance(context).getCurwhiteList();
        // Whitelisted records and the first record for this app's own package are collected and
        // then removed after the loop. Removing them inside the loop would break the iteration.
        for (TrafficRecord item : list) {
            if (white.contains(item.name)) {
                forAutoStartLst.add(item);
            }
            if (itemToDelete == null && item.name.equals(context.getPackageName())) {
                forAutoStartLst.add(item);
                itemToDelete = item;
            }
        }
        for (TrafficRecord item : forAutoStartLst) {
            list.remove(item);
        }

        List<String> finalList = new ArrayList<String>();
        String mypkg = context.getPackageName();
        for (String pkgName : normalAppNames) {

            // Process names such as "com.example.app:remote" are reduced to "com.example.app"
            // before the duplicate and filter checks.
            if (pkgName.contains(":")) {
                pkgName = pkgName.split(":")[0];
            }
            // If this app's own package name is empty, no record is ever added from the ordinary
            // running apps.
            if (!finalList.contains(pkgName) && !white.contains(pkgName) && !CommonUtil.isEmpty(mypkg)
                    && !pkgName.startsWith(mypkg) &&
                    !util.isSystemApp(pkgName) && !Arrays.asList(autoStartLst).contains(pkgName)) {
                finalList.add(pkgName);
            }
        }

        for (String pkgName : finalList) {
            TrafficRecord newRecord = new TrafficRecord();
            newRecord.name = pkgName;
            newRecord.active = true;
            list.add(newRecord);
        }

        if (needMemory) {

            long totalMemSize = 0;
            for (TrafficRecord rec : list) {
                // Memory is summed across every pid that getPidFuzzy matches for the record name.
                List<Integer> pidlst = ProcessUtil.getPidFuzzy(rec.name);
                for (int pid : pidlst) {
                    long size = CryptoHelper.getMemorySizebyPid(context, pid);
                    rec.start += size;
                }
                if (rec.start == 0) {
                    rec.start = Math.round(100 * 1048576 * Math.random());
                }
                totalMemSize = totalMemSize + rec.start;
            }
            int size = list.size();
            Random random = new Random();
            long memToForceStop = 0;
            if (size == 0) {
                memToForceStop = 0;
            } else if (size < 4) {
                memToForceStop = random.nextInt(5) + 5;//5 - 10
            } else if (size < 9) {
                memToForceStop = 10 + random.nextInt(10);//10 - 20
            } else {
                memToForceStop = 20 + random.nextInt(10);//20 - 30
            }

            // Divides memToForceStop among the records in proportion to their memory, with a floor
            // of 1. For example, starts of 30, 60 and 10 MB with memToForceStop 7 give 2.1, 4.2
            // and 0.7, which become 2, 4 and 1.
            for (TrafficRecord rec : list) {
                rec.end = (int) Math.round(((Double) Double.valueOf(rec.start))
                        / (Double) Double.valueOf(totalMemSize) * memToForceStop);
                if (rec.end == 0) {
                    rec.end = 1;
                }
            }
        }
        return list;
    }

    /**
     * Strips any ":process" suffix and, if the base package is a candidate, adds its record to the
     * list once. It returns true for a candidate even when the record was already added, so that
     * name is kept out of the ordinary running-app list.
     */
    private static boolean addAppToListIfMapped(Context context, List<TrafficRecord> list,
                                                PackageManager packageManager,
                                                HashMap<String, TrafficRecord> pkgsIsNotKeepRun, String pkgName, int memSize) {
        if (pkgName.contains(":")) {
            pkgName = pkgName.split(":")[0];
        }
        TrafficRecord fatherRec = pkgsIsNotKeepRun.get(pkgName);
        if (fatherRec != null) {
            if (!list.contains(fatherRec)) {
                list.add(fatherRec);
            }
            return true;
        }
        return false;
    }
}

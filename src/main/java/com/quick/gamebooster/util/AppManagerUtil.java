/*
 * Wraps PackageManager, ActivityManager and UsageStatsManager lookups: app labels, icons, system
 * and stopped flags, the foreground package, the home launcher, opening an app's details screen or
 * launching it, and building auto-start receiver lists. Instance methods use the Context and
 * PackageManager captured by the constructor. getAutoStartList also depends on the auto-start
 * action list loaded at construction. Most methods catch exceptions and fall back to a default: an
 * empty string, null, false or, for isSystemApp and isPackageStopped, true. Failed label and icon
 * lookups are reported as Statistics events.
 */
package com.quick.gamebooster.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.config.AutoStartConfig;
import com.quick.gamebooster.model.AppType;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model2.BoostEvent;
import com.quick.gamebooster.traffic.UsageAccessPermission;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppManagerUtil {

    Context context;
    PackageManager packageManager;
    List cachedList = new ArrayList();

    /**
     * Broadcast action strings from AutoStartConfig, loaded once in the constructor;
     * getAutoStartList resolves receivers for each of them.
     */
    List autoStartIntents;
    Drawable defaultIcon;
    /**
     * Captures the PackageManager used by the instance methods and reads the auto-start action
     * list and the platform default app icon once, so later calls reuse them.
     */
    public AppManagerUtil(Context context){
        this.context = context;
        this.packageManager = context.getPackageManager();

        defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);

        autoStartIntents = AutoStartConfig.getIntentList();
    }

    /**
     * Opens the system app-details screen for packageName with startActivityForResult and request
     * code 1024, without animation. If starting the activity throws, a BoostEvent is posted on the
     * default EventBus instead.
     */
    public static void forceStopApp(Activity context, String packageName, boolean flag) {
        Logger.d("FORCESTOP", "force stop " + packageName);
        final Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String packageColum;
        // API 9 and above use the details-settings action with a "package:" Uri; older releases
        // name the Settings InstalledAppDetails activity directly and pass the package under an
        // extra whose key differs on API 8.
        if (apiLevel >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {

            packageColum = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(packageColum, packageName);
        }

        try {
            try {

                context.startActivityForResult(intent, 1024);
                // Passing 0 for both transitions suppresses the activity switch animation, in line
                // with FLAG_ACTIVITY_NO_ANIMATION above.
                context.overridePendingTransition(0, 0);
                Logger.d("AppManagerUtil", "app of process forceStopApp success: " + packageName);

            } catch (Exception e) {
                BoostEvent closePopupwindowEvent = new BoostEvent();
                EventBus.getDefault().post(closePopupwindowEvent);
            }
        } finally {
        }
    }

    /**
     * Returns the app label for packageName, or null for an empty name, an unknown package or a
     * load failure. When no label is found, a statistics event records the ApplicationInfo flags
     * (-1 if none was found), the exception class and obj's class, so obj must be non-null in that
     * case.
     */
    public static String getNameByPackage(Object obj, Context context, String packageName) {
        ApplicationInfo info = null;
        String name = null;

        if (TextUtils.isEmpty(packageName))
        return name;

        String exceptionInfo = "";

        try {
            PackageManager ps = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data.
            info = ps.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                name = info.loadLabel(ps).toString();
            }
        } catch (Exception e) {
            exceptionInfo = e.getClass().toString();
        } finally {
            // The finally block runs after both success and exception, so the event fires whenever
            // name ended up empty.
            if (CommonUtil.isEmpty(name)) {
                HashMap<String, String> endParams = new HashMap<String, String>();
                endParams.put("ApplicationInfo", (info != null ? info.flags : -1) + "#" + exceptionInfo + "#" + obj.getClass().getCanonicalName());
                Statistics.logEvent("安装包信息-无法获得程序名称", endParams);
            }
        }
        return name;
    }

    /**
     * 获得包名,程序名的Map.
     */
    public Map getInstalledAppMap(){
        // Maps every package from PackageInfoCache to its label, lowercased when non-empty. A
        // package whose label lookup throws is logged and left out of the map.
        HashMap packageMap = new HashMap();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> allPackageInfo = PackageInfoCache.getInstance().getPackageInfoList(context);
        String versionName;
        for(PackageInfo info : allPackageInfo){
            try {
                versionName = String.valueOf(info.applicationInfo.loadLabel(packageManager));
                if (!TextUtils.isEmpty(versionName)) {
                    versionName = versionName.toLowerCase();
                }
                packageMap.put(info.packageName,versionName);
            } catch (Exception e) {
                Logger.e("AppManagerUtil", "getInstalledAppMap exception: " + e.getMessage());
            }
        }
        return packageMap;
    }

    /**
     * 获得自启app列表. type 为 0 时取用户app, 为 1 时取系统app.
     */
    public List getAutoStartList(int type){
        // Works in two passes. First, every auto-start action is resolved to broadcast receivers,
        // grouped by package. Second, installed packages that own at least one such receiver are
        // filtered by type and turned into PackageItems. A type other than 0 or 1 builds items but
        // adds none, so it returns an empty list.
        List resultList = new ArrayList();
        // package name -> receiver class names. A receiver that matches two actions is added
        // twice.
        Map nameListMap = new HashMap();
        // package name -> the actions that resolved in that package, added once per receiver
        // match.
        Map intentListMap= new HashMap();

        PackageManager packageManager = context.getPackageManager();
        if(packageManager != null)
            for(String intent : (List<String>)autoStartIntents){
                Intent intent1 = new Intent(intent);

                List<ResolveInfo> resolveInfoList = null;
                try {
                    // GET_DISABLED_COMPONENTS keeps receivers that are currently disabled in the
                    // result. If the query throws, the action is logged as a statistics event and
                    // skipped by the null check below.
                    resolveInfoList = packageManager.queryBroadcastReceivers(intent1, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_RESOLVED_FILTER);
                }catch (Exception e) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("Intent值", intent);
                    Statistics.logEvent("查找自启Intent失败", param);
                }
                if(resolveInfoList == null) continue;
                for(ResolveInfo info : resolveInfoList){
                    String packageName = info.activityInfo.packageName;
                    String activityName = info.activityInfo.name;
                    if(nameListMap.containsKey(packageName)){
                        ((List) nameListMap.get(packageName)).add(activityName);
                    }else{
                        List list = new ArrayList();
                        list.add(activityName);
                        nameListMap.put(packageName, list);
                    }

                    if(intentListMap.containsKey(packageName)){
                        ((List) intentListMap.get(packageName)).add(intent);
                    }else{
                        List list = new ArrayList();
                        list.add(intent);
                        intentListMap.put(packageName,list);
                    }
                }
            }

        PackageManager packageManager2 = context.getPackageManager();
        if(packageManager2 != null){
            List<PackageInfo> packageInfos = new ArrayList<>();
            try {
                // If the query fails, the empty list stays and no items are produced.
                packageInfos = packageManager2.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
            }catch (Exception e) {

            }
            PackageItem packageItem;
            int packageInfosCount = packageInfos.size();
            for (int i = 0; i < packageInfosCount; i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if(!nameListMap.containsKey(packageInfo.packageName)) continue;
                // One fixed package is always excluded from the result.
                if(packageInfo.packageName.equals("com.lionmobi.powerclean")) continue;
                // Type 0 keeps only non-system apps and type 1 only system apps. isSystemApp
                // counts a package it cannot look up as system.
                if(type == 0 && isSystemApp(packageInfo.packageName)) continue;
                if(type == 1 && !isSystemApp(packageInfo.packageName)) continue;

                packageItem = new PackageItem();
                try {
                    packageItem.name = packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
                }catch (Exception e){
                    packageItem.name = "";
                }
                packageItem.pkgName = packageInfo.packageName;
                packageItem.sortKey = 1;
                packageItem.setApkPath("");
                packageItem.setApkSize(0);
                packageItem.setAppDataSize(0);
                packageItem.sortKey = 1;

                // systemFlag is set to true when at least one receiver of the package is in
                // neither disabled state. For example, receivers A (disabled) and B (default) give
                // true; if all are disabled, the flag is left untouched.
                for(String name : (List<String>)nameListMap.get(packageInfo.packageName)){
                    ComponentName cn = new ComponentName(packageInfo.packageName,name);
                    if(this.packageManager.getComponentEnabledSetting(cn)!=PackageManager.COMPONENT_ENABLED_STATE_DISABLED&&this.packageManager.getComponentEnabledSetting(cn)!=PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER){
                        packageItem.systemFlag = true;
                    }

                }

                // extras maps the package to its receiver names, and permissions carries the
                // matching actions, both taken from the first pass.
                Map extras = new HashMap();
                extras.put(packageInfo.packageName,nameListMap.get(packageInfo.packageName));
                packageItem.extras = extras;
                packageItem.permissions = (List) intentListMap.get(packageInfo.packageName);
                if(type == 0 && !isSystemApp(packageInfo.packageName)) {
                    packageItem.type = AppType.USER;
                    resultList.add(packageItem);
                }else if(type == 1 && isSystemApp(packageInfo.packageName)) {
                    packageItem.type = AppType.SYSTEM;
                    resultList.add(packageItem);
                }

            }
        }
        return resultList;
    }

    /**
     * Checks FLAG_SYSTEM after dropping anything from the first ':' on, so a process name such as
     * "com.app:remote" is looked up as "com.app". Empty input returns false. A package that cannot
     * be looked up keeps the initial true.
     */
    public boolean isSystemApp(String packageName){
        if(TextUtils.isEmpty(packageName)) return false;

        boolean flag = true;
            if(packageName.contains(":")){
                packageName = packageName.split(":")[0];
            }

            try {
                ApplicationInfo info = this.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                Logger.d("apptools", "isSystemApp exception: " + e.getMessage());
            }

        return flag;
    }



    public String getHomeLauncherPkg(){
        String homeLauncher = "";
        try{
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // MATCH_DEFAULT_ONLY resolves to the activity that handles HOME by default. A null
            // result throws inside the try, so the method returns an empty string.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
            homeLauncher = resolveInfo.activityInfo.packageName;
        }catch (Exception e){
            Logger.e("apptools", "getHomeLauncherPkg exception: " + e.getMessage());
        }
        return homeLauncher;
    }

    /**
     * On Lollipop and later, returns the process name of the first entry from
     * getRunningAppProcesses. On earlier releases, returns the package of the top activity of the
     * most recent task. Any failure, such as an empty or null list, returns an empty string.
     */
    public String getCurrentPkg(){
        String currentPkg = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                currentPkg = am.getRunningAppProcesses().get(0).processName;
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
                ComponentName componentName = runningTaskInfo.topActivity;
                currentPkg = componentName.getPackageName();
            }
        }catch (Exception e){
            Logger.e("apptools","getCurrentPkg exception: " + e.getMessage());
        }
        return currentPkg;
    }

    //判断app是否安装
    public static boolean isAppInstalled(Context context, String packageName){
        // True only when getPackageInfo returns a package. NameNotFoundException and any other
        // exception return false.
        boolean result = false;
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            if(packageInfo != null){
                result = true;
            }
        }catch (PackageManager.NameNotFoundException ne){

        }catch (Exception e){

        }
        return result;
    }

    /**
     * Returns true only when a running process whose name equals processName has
     * IMPORTANCE_FOREGROUND. No match, any other importance, or an exception such as a null
     * process list returns false. It uses mContext, not the stored context.
     */
    public boolean getTopProcesses(Context mContext, String processName)
    {

        try
        {

            ActivityManager activityManager = (ActivityManager) mContext

                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<RunningAppProcessInfo> procList = activityManager
                    .getRunningAppProcesses();

            for (RunningAppProcessInfo procInfo : procList)
            {

                String pName = procInfo.processName;

                int importance = procInfo.importance;

                if (pName.equals(processName))

                {

                    if (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {

                        return true;

                    }

                }

            }

            return false;

        }
        catch (Exception localException)
        {

        }
        return false;

    }

    /**
     * On API 21+, queries usage stats over the last 200,000 ms (200 s) and returns the package
     * with the latest last-used time. Any exception leaves the result empty. Below 21, it reads
     * the top activity of the most recent task.
     */
    @SuppressLint("NewApi")
    public static String getTopActivityWithoutCheckPermission(Context context) {
        String topActivity = "";
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> appList = usm.queryUsageStats(4, time - 200000, time);
                if (appList == null) {
                    topActivity = "";
                } else {
                    // The TreeMap sorts by last-used time, so lastKey is the most recent. Stats
                    // with equal times overwrite each other, and the later one in list order wins.
                    // For example, times 100 and 250 return the package used at 250.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap();
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);
                    }
                    if (!(mySortedMap == null || mySortedMap.isEmpty())) {
                        topActivity = ((UsageStats) mySortedMap.get(mySortedMap.lastKey())).getPackageName();
                    }
                }
            } catch (Exception e) {
            } finally {
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (!CollectionUtils.isEmpty(runningTasks)) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                topActivity = runningTaskInfo.topActivity.getPackageName();
                Logger.d("topPackageName", topActivity);
            }
        }
        return topActivity;
    }


    /**
     * Same lookup as getTopActivityWithoutCheckPermission, except that on API 21+ it first checks
     * usage access through UsageAccessPermission and returns an empty string when access is not
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getTopActivity(Context context) {
        String topActivity = "";
        if (Build.VERSION.SDK_INT >= 21) {
            if (UsageAccessPermission.isStatAccessPermissionAllow(context, false)) {
                try {
                    UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    long time = System.currentTimeMillis();
                    List<UsageStats> appList = usm.queryUsageStats(4, time - 200000, time);
                    if (appList == null) {
                        topActivity = "";
                    } else {
                        SortedMap<Long, UsageStats> mySortedMap = new TreeMap();
                        for (UsageStats usageStats : appList) {
                            mySortedMap.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);
                        }
                        if (!(mySortedMap == null || mySortedMap.isEmpty())) {
                            topActivity = ((UsageStats) mySortedMap.get(mySortedMap.lastKey())).getPackageName();
                        }
                    }
                } catch (Exception e) {
                } finally {
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (!CollectionUtils.isEmpty(runningTasks)) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                topActivity = runningTaskInfo.topActivity.getPackageName();
                Logger.d("topPackageName", topActivity);
            }
        }
        return topActivity;
    }

    /**
     * 通过包名启动app
     */
    public static void startAppByPackageName(Context context,String packageName) {
        // Starts the package's launcher intent. It does nothing when the package has none, and
        // exceptions are only logged.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(intent!=null){
                context.startActivity(intent);
            }
        }catch (Exception e){
            Logger.d("error",e.getStackTrace().toString());
        }
    }
    /**
     * Loads the icon through the application-wide PackageManager from ApplicationEx and returns
     * null on failure. A null result logs a statistics event with the flags (-1 without
     * ApplicationInfo) and the exception class.
     */
    public static Drawable getPackageIcon(String pkg) {
        Drawable icon = null;
        ApplicationInfo info = null;
        String exceptionInfo = "";
        try {
            PackageManager ps = ApplicationEx.getInstance().getPackageManager();
            info = ps.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                icon = info.loadIcon(ps);
            }
        } catch (Exception e) {
            Logger.d("error", TraceUtils.getFileLineMethod() + e.getMessage());
            exceptionInfo = e.getClass().toString();
        } finally {
            if (icon == null) {
                HashMap<String, String> endParams = new HashMap<String, String>();
                endParams.put("ApplicationInfo", (info != null ? info.flags : -1) + "#" + exceptionInfo);
                Statistics.logEvent("安装包信息-无法获取到图标", endParams);
            }
        }
        return icon;
    }

    /**
     * Builds the details intent with the same API-level split as forceStopApp but uses a plain
     * startActivity. If that throws, a short toast with system_activity_404_tips is shown instead.
     */
    public static void showInstalledAppDetails(Context context,String packageName) {
        try {
            Intent intent=new Intent();
            int sdkVersion = Build.VERSION.SDK_INT;
            String PACKAGE_FLAG;
            if( sdkVersion >= 9 ) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", packageName, null));
            }else{
                PACKAGE_FLAG = sdkVersion== 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                intent.putExtra(PACKAGE_FLAG, packageName);
            }
            context.startActivity(intent);
        }catch(Exception e) {
            Toast.makeText(context, context.getString(R.string.system_activity_404_tips), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the FLAG_STOPPED bit for pkg: set returns true, cleared returns false. When the
     * package cannot be looked up, the result stays true.
     */
    public static boolean isPackageStopped(String pkg) {
        boolean reasult = true;
        try {
            PackageManager ps = ApplicationEx.getInstance().getPackageManager();
            ApplicationInfo info = ps.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                boolean stopped = (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
                if (stopped)
                    reasult = true;
                else
                    reasult = false;
            }
        } catch (Exception e) {
            Logger.d("error", TraceUtils.getFileLineMethod() + e.getMessage());
        }
        return reasult;
    }
}

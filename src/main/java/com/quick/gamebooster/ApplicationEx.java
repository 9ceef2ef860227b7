/*
 * Sets up and holds process-wide state for the game booster. On creation it builds singleton
 * managers, loads boost history from the database, moves legacy boost games out of preferences,
 * starts three services and copies feature toggles from one preference file into public fields.
 * Other code reaches it through getInstance(), which is null until onCreate runs. Auto-boost
 * gating uses two maps: updateBoostTime records the boost time at once and the pid later on a
 * TaskExecutor task, and canAutoBoost checks both. ProtectSettings events reread the protection
 * toggles.
 */
package com.quick.gamebooster;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.cache.CacheManager;
import com.quick.gamebooster.activity.PowerBoostActivity;
import com.quick.gamebooster.model2.ProtectSettings;
import com.quick.gamebooster.model2.UsageRecord;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.traffic.AppLockManager;
import com.quick.gamebooster.traffic.AppUsageTracker;
import com.quick.gamebooster.traffic.BatteryMonitor;
import com.quick.gamebooster.traffic.BoostController;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.traffic.ForegroundPackageManager;
import com.quick.gamebooster.traffic.GameProtectManager;
import com.quick.gamebooster.traffic.InGameViewManager;
import com.quick.gamebooster.traffic.NetworkMonitorViewManager;
import com.quick.gamebooster.traffic.TrafficManager;
import com.quick.gamebooster.traffic.UnusedHelper;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ProcessUtil;
import com.quick.gamebooster.util.RootChecker;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.service.AppLockService;
import com.quick.gamebooster.service.DailyMessageService;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.service.lionmobiService;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationEx extends Application{
    /**
     * Assigned at the start of onCreate, so any code that calls getInstance() before then gets
     * null.
     */
    private static ApplicationEx instance;
    public static boolean sActivityResumed = false;
    public static boolean accessibilitySettingsOpened = false;
    /**
     * Vetoes both canBoost and canAutoBoost while set.
     */
    public static boolean boostBlocked = false;
    public static boolean skipServiceRestart = false;
    public String sPlaceholderText = "";
    public boolean appListCompared = false;
    public boolean boostOverlayShown = false;
    public String lastBoostGame = "";
    public boolean soundEffectEnabled = true;
    public boolean floatBubbleEnabled = true;
    public boolean powerBoostEnabled = false;
    public boolean autoCleanEnabled = true;
    public boolean networkProtectEnabled = false;
    public boolean batterySaveEnabled = false;
    public boolean coolDownEnabled = false;
    public boolean boostStartEnabled = false;
    public boolean delayFixEnabled = false;
    public boolean gameProtectSuggestEnabled = true;
    public boolean powerBoostGuideShown = false;
    public boolean firstBoostPending = true;
    public boolean firstScanReported = false;
    public boolean newUserActionStats = true;
    /** gameboost_firstrun as read at start, before the first scan clears it; the main screen consumes it. */
    public boolean firstRun = true;
    public String sPlaceholderLabel = "";
    public BoostDataManager boostDatabase;
    public NetworkMonitorViewManager networkMonitorViewManager;
    public InGameViewManager statsHelper;
    public TrafficManager dataManager;
    private boolean serviceRunning;
    private boolean postingData;
    private boolean basePostingData;
    private boolean statsFlagK;
	private Map installAppMap;
    private Map unusedMapM;
    public boolean hasRunning = true;
    public UnusedHelper unusedHelper;
    public BatteryMonitor appLockManager;
    /**
     * Package name to last boost time as a Long in epoch millis; onCreate replaces this empty map
     * with the database copy.
     */
    private Map boostTimeMap = new HashMap();
    /**
     * Package name to the Integer pid seen after the last boost; onCreate also replaces it from
     * the database.
     */
    Map boostPidMap = new HashMap();
    public ForegroundPackageManager foregroundMonitor;
    public AppUsageTracker prefManager;
    public BoostController powerBoostController;

    public static ApplicationEx getInstance(){
        return instance;
    }

    /**
     * Reflects only boostBlocked; unlike canAutoBoost it ignores the toggle, the interval and the
     * pid.
     */
    public static boolean canBoost() {
        if(ApplicationEx.boostBlocked)
            return false;
        return true;
    }

    /*
     * 检测某个包名是否可以加速，只有在某个应用最近20分钟
     * 没有被加速过、当前没有被加速的时候，才可以进行自动加速
     */
    public boolean canAutoBoost(String packageName) {
        // A package never boosted keeps 0, so the elapsed time equals the current epoch millis and
        // the 20-minute check always passes.
        long boostTime = 0;
        boolean samePid = false;

        if(boostTimeMap.containsKey(packageName)) {
            boostTime = (Long) boostTimeMap.get(packageName);
        }

        // A pid of -1 means no process was found, so samePid stays false and only the time rule
        // applies.
        int pid = ProcessUtil.getPid(packageName);
        // Matching a stored pid means the same process is still running since its last boost.
        // Example: boosted at T and checked at T+19 min gives 1,140,000 ms, which is at most
        // 1,200,000, so the result is false; at T+21 min it is true unless the pid matches.
        if(pid != -1 && boostPidMap.containsKey(packageName) && (((Integer)boostPidMap.get(packageName)) == pid))
            samePid = true;
        // 控制两次加速时间间隔不少于20分钟
        if(ApplicationEx.boostBlocked || !boostStartEnabled ||
                (System.currentTimeMillis() - boostTime) <= 1000 * 60 * 20 || samePid)
            return false;
        else
            return true;
    }

    /**
     * Only ever switches features off: with no access, float bubble and power boost are cleared in
     * memory and in preferences; with access nothing changes.
     */
    public void resetAccessibilityStatusIfNeed(boolean hasAccess) {
        final SharedPreferences settingPreference = getGlobalSettingPreference();

        if (!hasAccess) {
            floatBubbleEnabled = false;
            powerBoostEnabled = false;
            settingPreference.edit().putBoolean("float_bubble", false).commit();
            settingPreference.edit().putBoolean("power_boost", false).commit();
        }
    }

    /**
     * Runs after loadSettings in onCreate, so it overrides the loaded float_bubble and power_boost
     * values.
     */
    public void checkUserFirstBoostStatus() {
        final SharedPreferences settingPreference = getGlobalSettingPreference();

        // 判断是否需要开启一键加速
        if(PowerBoostActivity.isSupport() && PowerAccessibilityService.isEnabled(this) &&
                !settingPreference.contains("power_boost")) {
            // power_boost is turned on only when the key has never been written, so a user's
            // earlier choice is kept.
            firstBoostPending = false;
            powerBoostEnabled = true;
            settingPreference.edit().putBoolean("power_boost", true).commit();
        }
        // If power boost is supported but the accessibility service is off, both features are
        // forced off, even when the branch above enabled them.
        if(PowerBoostActivity.isSupport() && !PowerAccessibilityService.isEnabled(this)) {
            floatBubbleEnabled = false;
            powerBoostEnabled = false;
            settingPreference.edit().putBoolean("float_bubble", false).commit();
            settingPreference.edit().putBoolean("power_boost", false).commit();
        }
    	// firstBoostPending ends up as the inverse of first_boost_happend, whatever the branches
    	// above set.
    	firstBoostPending = settingPreference.getBoolean("first_boost_happend", false) ? false :
    			true;
    }

    // 每次开启应用的时候更新一下数据
    public void updateBoostTime(final String packageName) {
        // Taken before scheduling so the map and the posted record hold the boost start time, not
        // the time the task runs.
        final long currentTimeMillis = System.currentTimeMillis();
        boostTimeMap.put(packageName, currentTimeMillis);
        // Passed to TaskExecutor.schedule with 10000 as its first argument. Until the task runs,
        // boostPidMap still holds this package's previous pid.
        TaskExecutor.schedule(10000, new Runnable() {
            @Override
            public void run() {
                int pid = ProcessUtil.getPid(packageName);
                // When no process is found, any earlier pid entry is left in place.
                if(pid != -1)
                    boostPidMap.put(packageName, pid);
                UsageRecord usageRecord = new UsageRecord();
                usageRecord.name = packageName;
                usageRecord.time = currentTimeMillis;
                // count carries the pid, -1 when none was found.
                usageRecord.count = pid;
                EventBus.getDefault().post(usageRecord);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: loadSettings and the preference helpers call getInstance().
        instance = this;
        serviceRunning = false;
        long lTime = System.currentTimeMillis();
        Statistics.initStatisticSys();
        boostDatabase = BoostDataManager.getInstance();
        AppLockManager.getInstance();
        LocaleManager.init(this);
        foregroundMonitor = ForegroundPackageManager.instance(this);
        powerBoostController = BoostController.instance(this);
        dataManager = TrafficManager.instance(this);
        prefManager = AppUsageTracker.instance(this);
        appLockManager = BatteryMonitor.instance();
        unusedHelper = new UnusedHelper(this);
        // Depends on boostDatabase being set above; the maps built earlier are discarded.
        boostTimeMap = boostDatabase.getBoostTimeInfo();
        boostPidMap = boostDatabase.getBoostPidInfo();
        // Runs after boostDatabase is ready because migration writes into it.
        migrateBoostGames();
        startService();
        // Must run before checkUserFirstBoostStatus, which overrides two of the values loaded
        // here, and before the newUserActionStats check below.
        loadSettings();
        dataManager.updateData();
        GameProtectManager.getInstance();
        checkUserFirstBoostStatus();
        runDeferredInit();
        // True only on a first run while new_user_action_statistics is still unset or true.
        if(newUserActionStats) {
	        Statistics.startUserActionRecord();
	        startPowerBoost();
        }
        // Measures the whole of onCreate and reports it as a statistics event and a debug log.
        long lTimeEnd = System.currentTimeMillis();
        Map mapAttributes = new HashMap();
        mapAttributes.put("ApplicationEX_oncreate时间", String.valueOf(lTimeEnd - lTime));
        Statistics.logEvent("开启application到oncreate结束统计时间",mapAttributes);
		Logger.d("application_time", (lTimeEnd - lTime) + "");
        // Registered last, so ProtectSettings events are handled only once the settings have been
        // loaded.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls onEventAsync methods on a background thread. The event's fields are ignored;
     * six toggles are reread from preferences. Unlike loadSettings, this does not start foreground
     * package tracking.
     */
    public void onEventAsync(final ProtectSettings protectSettings) {
        final SharedPreferences settingPreference = ApplicationEx
                .getInstance().getGlobalSettingPreference();
        networkProtectEnabled = settingPreference.getBoolean("network_protect", false);
        batterySaveEnabled = settingPreference.getBoolean("battery_save", false);
        coolDownEnabled = settingPreference.getBoolean("cool_down", false);
        boostStartEnabled = settingPreference.getBoolean("boost_start", false);
        delayFixEnabled = settingPreference.getBoolean("delay_fix", false);
        gameProtectSuggestEnabled = settingPreference.getBoolean("game_protect_suggest_enable", true);
    }

    private void loadSettings() {
        final SharedPreferences settingPreference = ApplicationEx
                .getInstance().getGlobalSettingPreference();

        // 需要先从配置文件中读取以前的历史状态
        soundEffectEnabled = settingPreference.getBoolean("soundeffect", true);
        // The preference default is false, so the field's initial true applies only before this
        // runs.
        floatBubbleEnabled = settingPreference.getBoolean("float_bubble", false);
        powerBoostEnabled = settingPreference.getBoolean("power_boost", false);
        powerBoostGuideShown = settingPreference.getBoolean("power_boost_guide_happened", false);
        firstScanReported = settingPreference.getBoolean("first_scan_result_reported", false);
        autoCleanEnabled = settingPreference.getBoolean("auto_clean", true);
        networkProtectEnabled = settingPreference.getBoolean("network_protect", false);
        batterySaveEnabled = settingPreference.getBoolean("battery_save", false);
        coolDownEnabled = settingPreference.getBoolean("cool_down", false);
        boostStartEnabled = settingPreference.getBoolean("boost_start", false);
        delayFixEnabled = settingPreference.getBoolean("delay_fix", false);
        gameProtectSuggestEnabled = settingPreference.getBoolean("game_protect_suggest_enable", true);
        firstRun = settingPreference.getBoolean("gameboost_firstrun", true);
        // Example: first launch with no stored flag gives true && true = true; after
        // flagNewUserStatisticsStust stores false, later starts get false.
        newUserActionStats = settingPreference.getBoolean("new_user_action_statistics", true) &&
                firstRun;
        // Any one of these five toggles starts foreground package tracking; auto clean and the
        // game protect suggestion do not count.
        if (networkProtectEnabled || batterySaveEnabled || coolDownEnabled || boostStartEnabled ||
                delayFixEnabled) {
            ForegroundPackageManager.instance(this).startGetForegroundPackage();
        }
    }

    private void startPowerBoost() {
        // 开启一键加速后台线程
        TaskExecutor.run(new Runnable() {
            // Run through TaskExecutor.run so onCreate does not wait for the controller to start.
            public void run() {
                // 开启一键加速线程
                powerBoostController.start();
            }
        });
    }

    /**
     * The root report, the locked app list load and onInitDone run in that order on one
     * TaskExecutor task, after onCreate has moved on.
     */
    private void runDeferredInit() {
        // 后台上报root信息并加载加锁应用列表
        TaskExecutor.run(new Runnable() {
            public void run() {
                reportRootInfo();
                LockStore.getInstance().getLockedAppList();
                onInitDone();
            }
        });

    }

    /**
     * Empty hook called after the deferred work finishes.
     */
    final void onInitDone() {
    }

    final void reportRootInfo() {
    	SharedPreferences p = getGlobalSettingPreference();
        boolean hasUploadRootInfo = p.getBoolean("has_upload_root_info", false);
        // The flag is written whether or not the device is rooted, so the check and event happen
        // at most once per preference file.
        if (!hasUploadRootInfo) {
            if (RootChecker.isRootSupport()) {
            	Statistics.logEvent("Root用户");
            }
            p.edit().putBoolean("has_upload_root_info", true).commit();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Every setting in this class is read from and written to this one private preference file.
     */
    public SharedPreferences getGlobalSettingPreference() {
        return getSharedPreferences("com.quick.gamebooster_preferences", MODE_PRIVATE);
    }

    /**
     * 启动service服务
     */
    public void startService() {
        // Called on each process start; starting a service that is already running delivers a new
        // start intent rather than a second instance.
        startService(new Intent(this, lionmobiService.class));
        startService(new Intent(this, DailyMessageService.class));
        startService(new Intent(this, AppLockService.class));
    }

    public void setServiceRunning(boolean flag) {
        // onCreate resets this to false; it is otherwise written only here.
        serviceRunning = flag;
    }

    public boolean isPostingData() {
        return postingData;
    }

    public void setPostingData(boolean flag) {
        postingData = flag;
    }

    public boolean isBasePostingData() {
        return basePostingData;
    }

    public void setBasePostingData(boolean flag) {
        basePostingData = flag;
    }

    /**
     * Inverted storage: success removes the key and failure stores false, so a missing key stands
     * for success.
     */
    public void setMainPostStatus(boolean flag) {
        SharedPreferences sharedpreferences = getGlobalSettingPreference();
        if (flag) {
            sharedpreferences.edit().remove("main_post_success").commit();
            return;
        } else {
            // Writes false, since flag is false in this branch.
            sharedpreferences.edit().putBoolean("main_post_success", flag).commit();
            return;
        }
    }

    /**
     * Takes effect on the next loadSettings; the current newUserActionStats field is left as it
     * is.
     */
    public void flagNewUserStatisticsStust() {
        SharedPreferences sharedpreferences = getGlobalSettingPreference();
        sharedpreferences.edit().putBoolean("new_user_action_statistics", false).commit();
    }

    /**
     * Opposite of the post-status setters: true is stored and false removes the key, which
     * getRecordHD then reads as false.
     */
    public void setRecordHD(boolean flag) {
        SharedPreferences sharedpreferences = getGlobalSettingPreference();
        if (flag) {
            sharedpreferences.edit().putBoolean("record_hd", flag).commit();
        } else {
            sharedpreferences.edit().remove("record_hd").commit();
        }
    }

    public boolean getRecordHD() {
        return getGlobalSettingPreference().getBoolean("record_hd", false);
    }

    /**
     * Same scheme as setMainPostStatus: a missing base_post_success key stands for success.
     */
    public void setBasePostStatus(boolean flag) {
        SharedPreferences sharedpreferences = getGlobalSettingPreference();
        if (flag) {
            sharedpreferences.edit().remove("base_post_success").commit();
        } else {
            sharedpreferences.edit().putBoolean("base_post_success", flag).commit();
        }
    }

    /**
     * Null until setInstallAppMap is called; the stored map is returned as is.
     */
    public Map getInstallAppMap() {
        return installAppMap;
    }

    public void setInstallAppMap(Map installAppMap1) {
        installAppMap = installAppMap1;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes this object, if it ever does.
        Statistics.stopUserActionRecord(this);
        super.finalize();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CacheManager.clearCache(); //低内存时清除缓存
    }

    // 把配置中保存的加速游戏迁移到数据库
    private void migrateBoostGames() {
        // Expects a JSON array of objects, each with a package field; packages that are no longer
        // installed are skipped.
        String boostGames = "";
        try {
            SharedPreferences preferences = getGlobalSettingPreference();
            boostGames = preferences.getString("boost_games", "");
            if (!TextUtils.isEmpty(boostGames)) {
                JSONArray array = new JSONArray(boostGames);
                new AppManagerUtil(this);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String packageName = obj.getString("package");
                    if (AppManagerUtil.isAppInstalled(this, packageName)) {
                        boostDatabase.addBoostApp(packageName);
                    }
                }
                // Clearing the key after the loop makes the migration run once. If any entry
                // throws, the key stays, and on the next start the earlier packages are passed to
                // addBoostApp again.
                preferences.edit().putString("boost_games", "").commit();
            }
        } catch (Exception e) {
            Logger.d("error", e.getStackTrace().toString());
        }

    }
}

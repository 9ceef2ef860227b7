/*
 * Runs as a long-lived background service that restarts itself, ties the app's monitors and
 * receivers together and handles the app's EventBus traffic. onCreate registers the package,
 * home-key and battery receivers, registers this object with EventBus, and then creates the view
 * and process managers, several of which are also published on the ApplicationEx singleton.
 * onDestroy unregisters them in turn and starts the service again unless
 * ApplicationEx.skipServiceRestart is set. The onEventAsync handlers run on EventBus background
 * threads and drive boosting, boost-list upkeep, network protection and two signed HTTP reports,
 * each with its own retry delay. The onEventMainThread handlers drive the floating recording and
 * screenshot views, while posting flags, boostBlocked and pausedForForeground carry state between
 * calls.
 */
package com.quick.gamebooster.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.activity.GameBoostFullScreenActivity;
import com.quick.gamebooster.activity.PowerBoostActivity;
import com.quick.gamebooster.activity.StubRecorderActivity;
import com.quick.gamebooster.broadcast.SystemDialogReceiver;
import com.quick.gamebooster.limit.BoostLimitHelper;
import com.quick.gamebooster.lock.ForegroundNotificationHelper;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.AutoTaskScheduler;
import com.quick.gamebooster.traffic.BandwidthManager;
import com.quick.gamebooster.traffic.BoostAppStore;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.traffic.MemoryWatcher;
import com.quick.gamebooster.traffic.WhiteListManager;
import com.quick.gamebooster.traffic.InstalledAppManager;
import com.quick.gamebooster.traffic.ProcessKiller;
import com.quick.gamebooster.traffic.AppUsageTracker;
import com.quick.gamebooster.traffic.InGameViewManager;
import com.quick.gamebooster.traffic.NetworkMonitorViewManager;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.BatteryInfo;
import com.quick.gamebooster.model.event.ExitAppEvent;
import com.quick.gamebooster.model2.NameFlagB;
import com.quick.gamebooster.model2.StringHolderC;
import com.quick.gamebooster.model2.LongPressConfig;
import com.quick.gamebooster.model2.FlagPair;
import com.quick.gamebooster.model2.NamedFlag;
import com.quick.gamebooster.model2.InfoSetter;
import com.quick.gamebooster.model2.DualInfoSetter;
import com.quick.gamebooster.model2.BaseStatEvent;
import com.quick.gamebooster.model2.DailyUsageEvent;
import com.quick.gamebooster.model2.StringHolderB;
import com.quick.gamebooster.model2.ResultIntent;
import com.quick.gamebooster.model2.InfoSetterB;
import com.quick.gamebooster.model2.ShowFlag;
import com.quick.gamebooster.model.event.ShowStatusEvent;
import com.quick.gamebooster.model2.PauseFlag;
import com.quick.gamebooster.model2.ScreenOffEvent;
import com.quick.gamebooster.model2.LockStartEvent;
import com.quick.gamebooster.model2.ShootDoneEvent;
import com.quick.gamebooster.model2.SettingItem;
import com.quick.gamebooster.model2.SettingKey;
import com.quick.gamebooster.model2.WindowNameConfig;
import com.quick.gamebooster.model2.NamedInt;
import com.quick.gamebooster.model.event.EmptyEvent;
import com.quick.gamebooster.model2.ProtectConfig;
import com.quick.gamebooster.model2.RecordSettingEvent;
import com.quick.gamebooster.model2.DurationConfig;
import com.quick.gamebooster.model2.HighQualityFlag;
import com.quick.gamebooster.model2.UsageRecord;
import com.quick.gamebooster.model2.ForegroundLostEvent;
import com.quick.gamebooster.model2.ItemSetter;
import com.quick.gamebooster.model2.DualItemSetter;
import com.quick.gamebooster.model2.NameHolder;
import com.quick.gamebooster.model2.WorkFlag;
import com.quick.gamebooster.model2.StringField;
import com.quick.gamebooster.model2.ControllerShowEvent;
import com.quick.gamebooster.model2.BoostCacheChangedEvent;
import com.quick.gamebooster.model2.RecordStopEvent;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.model2.PairString;
import com.quick.gamebooster.model2.ProtectSettings;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CryptoHelper;
import com.quick.gamebooster.data.AesCipher;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.ScreenUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.view.dialog.AccessibilityDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArraySet;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class lionmobiService extends Service {

    // Custom broadcast receivers
    PackageChangeReceiver packageReceiver = null;
    /**
     * Kept in a field because the receiver is anonymous and onDestroy needs this same instance to
     * unregister it.
     */
    private BroadcastReceiver batteryReceiver;

    // System monitors
    MemoryWatcher memoryWatcher;
    /**
     * Holds the NetworkMonitorViewManager singleton created in onCreate; the same object is stored
     * in app.networkMonitorViewManager, which is what the ShowStatusEvent handler calls.
     */
    NetworkMonitorViewManager batteryWatcher;
    InstalledAppManager systemWatcher;
    WhiteListManager appStateListener;
    ProcessKiller processListener;
    /**
     * Holds the InGameViewManager singleton; it is also stored as app.statsHelper, the object the
     * main-thread recording, menu and controller handlers go through.
     */
    InGameViewManager networkWatcher;
    SystemDialogReceiver homeWatcher;

    // Notification & stats
    private ForegroundNotificationHelper networkMonitor;
    com.analytics.StatsTracker statsTracker;

    // Threading
    Thread workerThread = null;
    Timer timer;

    // State
    Set pendingPackages = null;
    Map settingsCache = null;
    /**
     * Set in onCreate and again in onStartCommand; the report handlers read and clear their
     * posting flags through it.
     */
    ApplicationEx app = null;
    boolean initialized = false;

    // Retry delays, increased by five minutes on each retry
    private long mainRetryDelay = 0;
    /**
     * Grown separately from mainRetryDelay, so a failing base report does not lengthen the wait of
     * the aid report or the reverse.
     */
    private long baseRetryDelay = 0;

    // Flag for foreground monitoring pause
    private boolean pausedForForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Register package change receiver for add/remove events
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: URI, so the filter must declare the
        // package data scheme or no broadcast matches it.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        // Initialize foreground notification manager
        networkMonitor = new ForegroundNotificationHelper(this);

        // Register home key watcher
        homeWatcher = new SystemDialogReceiver();
        // The filter comes from SystemDialogReceiver itself; the receiver is unregistered again in
        // onDestroy.
        registerReceiver(homeWatcher, SystemDialogReceiver.getHomeWatcherFilter());

        app = (ApplicationEx) getApplication();
        // Marks the service as running on the application object; onDestroy clears the flag before
        // anything else.
        app.setServiceRunning(true);
        pendingPackages = new CopyOnWriteArraySet();
        initialized = false;

        // Initialize notification monitors asynchronously
        new Thread(new Runnable() {
            public void run() {
                // Reads SharedPreferences off the main thread: the app locker part of the
                // notification starts off, and the traffic notification follows the stored
                // setting, which defaults to on.
                networkMonitor.setAppLockerEnable(false);
                networkMonitor.setNetworkMonitorEnable(
                    ApplicationEx.getInstance().getGlobalSettingPreference()
                        .getBoolean("network_monitor_traffic_notifacation", true));
            }
        }).start();

        // Start worker thread for initialization
        workerThread = new Thread(new Runnable() {
            public void run() {
                // Only resets app.hasRunning; it runs on its own thread, so onCreate does not wait
                // for it.
                app.hasRunning = false;
            }
        });
        workerThread.start();

        // Register for event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because onStart registers as well, and EventBus throws if the same
            // subscriber is registered twice.
            EventBus.getDefault().register(this);
        }
        // After the registration: the installed-app load posts the games it finds to this service.
        networkWatcher = InGameViewManager.initInstance(this);
        app.statsHelper = networkWatcher;
        batteryWatcher = NetworkMonitorViewManager.initInstance(this);
        app.networkMonitorViewManager = batteryWatcher;
        systemWatcher = InstalledAppManager.initInstance(this);
        processListener = ProcessKiller.getInstance(this);
        // ProcessKiller and WhiteListManager are process-wide singletons; Register hooks them up
        // here and onDestroy calls unRegister on the same instances.
        processListener.Register();
        appStateListener = WhiteListManager.getInstance(this);
        appStateListener.Register();

        statsTracker = new com.analytics.StatsTracker(this);

        // Register battery state receiver
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The level is turned into a percentage: level 90 with scale 200 gives 90 * 100 /
                // 200 = 45. A missing scale defaults to 100, so the raw level passes through
                // unchanged.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The plug type goes on as the level; BatteryMonitor counts 2 (USB) as the slower
                // charge.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Any non-zero plug type counts as charging, and the raw plug type is passed along
                // as the third value.
                EventBus.getDefault().post(new BatteryInfo(
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale,
                        plugged != 0, plugged));
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration and not only on the next change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Start data manager
        ApplicationEx.getInstance().dataManager.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The base onStartCommand calls this method, so every start request registers the service
        // with EventBus again if restartService or onDestroy removed it.
        super.onStart(intent, startId);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refreshes the cached application and applies the traffic-notification setting again on
        // every start request, so a restart picks up a changed preference.
        app = (ApplicationEx) getApplication();
        networkMonitor.setNetworkMonitorEnable(
            ApplicationEx.getInstance().getGlobalSettingPreference()
                .getBoolean("network_monitor_traffic_notifacation", true));
        // The second argument is the incoming flags parameter, not the return value; the base
        // implementation calls onStart and returns the sticky mode, which lets the system recreate
        // the service after it is killed.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Cleanup resources
        if (app != null) {
            app.setServiceRunning(false);
        }
        // Each manager is null-checked because onCreate may have stopped before assigning it.
        if (appStateListener != null) {
            appStateListener.unRegister();
        }
        if (systemWatcher != null) {
            systemWatcher.unregister();
        }
        if (processListener != null) {
            processListener.unRegister();
        }
        if (networkWatcher != null) {
            networkWatcher.unregister();
        }
        if (batteryWatcher != null) {
            batteryWatcher.unregister();
        }
        if (memoryWatcher != null) {
            memoryWatcher.unregister();
        }
        // After this no further events are dispatched to this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregister receivers
        try {
            // The three receivers share one try: if one unregister throws, those after it are
            // skipped and only a log line is written.
            unregisterReceiver(packageReceiver);
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(homeWatcher);
        } catch (Throwable t) {
            Logger.d("error", t.getStackTrace().toString());
        }

        super.onDestroy();

        // Restart the service unless restarting is skipped
        if (!ApplicationEx.skipServiceRestart) {
            // startService only queues the start; the new instance's onCreate runs on the main
            // thread after this method returns.
            restartService();
        }

        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            // Ignore cancel failures
        }
        // The restarted instance has not run onCreate yet, so this stop happens before that
        // onCreate calls dataManager.start again.
        ApplicationEx.getInstance().dataManager.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This instance is still alive here, so startService reaches onStartCommand on it, and
        // onStart registers again the EventBus subscription that restartService just removed.
        restartService();
    }

    private void restartService() {
        // Unregister from event bus before restart
        if (EventBus.getDefault().isRegistered(this)) {
            // Dropping the subscription here lets the start request that follows register it fresh
            // through onStart.
            EventBus.getDefault().unregister(this);
        }
        Intent serviceIntent = new Intent(this, lionmobiService.class);
        startService(serviceIntent);
    }

    /**
     * Applies the chosen locale to this service's context; the PairString handler calls this
     * before its own work.
     */
    public void updateLanguageSetting() {
        // Update locale settings if needed
        LocaleManager.updateLocaleIfNeed(this);
    }

    /**
     * Runs on an EventBus background thread. The posting flag lets only one report through at a
     * time: it is set before the 15-second sleep, so a second event that arrives during the wait
     * is dropped, and postAidReport clears it at the end.
     */
    public void onEventAsync(DailyUsageEvent event) {
        if (!app.isPostingData()) {
            app.setMainPostStatus(false);
            app.setPostingData(true);
            SystemClock.sleep(15000);
            postAidReport();
        }
    }

    public void onEventAsync(ForegroundLostEvent event) {
        // Turns off network protection in memory and five stored feature switches. Each putBoolean
        // uses its own edit and synchronous commit, so the five writes run one after another on
        // this background thread.
        ApplicationEx.getInstance().networkProtectEnabled = false;
        SharedPreferences globalSettingPreference =
                ApplicationEx.getInstance().getGlobalSettingPreference();
        globalSettingPreference.edit().putBoolean("network_protect", false).commit();
        globalSettingPreference.edit().putBoolean("battery_save", false).commit();
        globalSettingPreference.edit().putBoolean("cool_down", false).commit();
        globalSettingPreference.edit().putBoolean("boost_start", false).commit();
        globalSettingPreference.edit().putBoolean("delay_fix", false).commit();
    }

    public void onEventAsync(WorkFlag event) {
        // event.work switches the app-locker part of the foreground notification on or off.
        boolean enabled = event.work;
        networkMonitor.setAppLockerEnable(enabled);
    }

    public void onEventAsync(ProtectSettings ps) {
        // The game-protect part of the notification follows whatever ProtectSettings reports as
        // enabled.
        networkMonitor.setGameProtectModeEnable(ps.isSomethingEnabled());
    }

    public void onEventAsync(UsageRecord d) {
        // Stores the record's name, time and count in the boost database without holding up the
        // thread that posted the event.
        ApplicationEx.getInstance().boostDatabase.updateBoostTimeInfo(d.name, d.time, d.count);
    }

    public void onEventAsync(final SettingItem item) {
        // Only switching network protect off is handled here; switching it on does nothing until a
        // ProtectConfig event arrives.
        if (SettingKey.SETTING_NETWORK_PROTECT == item.setting) {
            if (!item.enabled) {
                BandwidthManager.instance().stopProtect();
            }
        }
    }

    public void onEventAsync(ProtectConfig event) {
        // Protection starts for the given package only while the in-memory switch is on;
        // ForegroundLostEvent clears that switch.
        if (ApplicationEx.getInstance().networkProtectEnabled) {
            BandwidthManager.instance().startProtect(event.protectPackage);
        }
    }

    public void onEventAsync(ControllerShowEvent event) {
        // The game float window is shown only when the float bubble setting is on.
        if (ApplicationEx.getInstance().floatBubbleEnabled) {
            networkMonitor.setGameFloatWindowEnable(true);
        }
    }

    public void onEventAsync(RecordStopEvent event) {
        // The float window stays up while statsHelper still reports a recording in progress.
        if (!ApplicationEx.getInstance().statsHelper.isRecording()) {
            networkMonitor.setGameFloatWindowEnable(false);
        }
    }

    /**
     * Adds a package to the boost list. Listeners are told through BoostCacheChangedEvent only
     * when addBoostApp returns true, and the install-game notification is shown only in that case
     * and only if event.flag is set.
     */
    public void onEventAsync(NameFlagB event) {
        String packageName = event.name;
        if (ApplicationEx.getInstance().boostDatabase.addBoostApp(packageName)) {
            EventBus.getDefault().post(new BoostCacheChangedEvent());
            if (event.flag) {
                startMonitorProcess(packageName);
            }
        }
    }

    public void onEventAsync(NameHolder event) {
        String packageName = event.name;
        if (!TextUtils.isEmpty(packageName)) {
            boolean isGame = ApplicationEx.getInstance().boostDatabase.isGameWithPrefix(packageName);
            boolean isForceGame = ApplicationEx.getInstance().boostDatabase.isGameLocal(packageName);
            // restoreBoostAppInfo's result decides the first branch below; the stored traffic
            // record and usage data are restored whichever branch is taken.
            boolean shouldBoost = BoostAppStore.getInstance().restoreBoostAppInfo(packageName);

            // Restore traffic record if available
            final com.quick.gamebooster.model.DailyTrafficRecord record =
                    BoostAppStore.getInstance().restoreTrafficInfo(packageName);
            if (record != null) {
                // The traffic restore is handed to TaskExecutor instead of running on this thread;
                // the record is final so the Runnable can capture it.
                TaskExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        lionmobiService.this.app.dataManager.restorePackageItemData(record);
                    }
                });
            }

            AppUsageTracker.instance(this).restorePackageItemData(packageName);

            // Decision order: a restored boost app is added back through a NameFlagB with flag
            // false, so no notification is shown; a package that is neither a prefix game nor a
            // local game is looked up on the server; a known game not yet in the boost list gets
            // the install notification.
            if (shouldBoost) {
                EventBus.getDefault().post(new NameFlagB(packageName, false));
            } else if (!isGame && !isForceGame) {
                ApplicationEx.getInstance().boostDatabase.findGamesFromServer(packageName, true);
            } else if (!ApplicationEx.getInstance().boostDatabase.isBoostGame(packageName)) {
                startMonitorProcess(packageName);
            }
        }
    }

    /**
     * Builds and sends the aid_sig report with the Android ID, channel, sub-channel, optional
     * referrer, client 7, version code, device model, encrypted IMEI and OS version. Success and
     * failure are settled in the nested finally.
     */
    private void postAidReport() {
        JSONObject jsonObject = new JSONObject();
        String androidId = android.provider.Settings.Secure.getString(
                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        boolean postedSuccessfully = false;
        try {
            jsonObject.put("aid", androidId);
            ApplicationEx appInstance = (ApplicationEx) getApplication();
            SharedPreferences settings = appInstance.getGlobalSettingPreference();
            String channel = settings.getString("channel", "");
            String subChannel = settings.getString("sub_ch", "");
            jsonObject.put("sub_ch", subChannel);
            String referrer = settings.getString("referrer", "");

            // The channel falls back from the stored setting to the manifest meta-data value named
            // channel, and then below to googleplay. Only NameNotFoundException is caught here.
            if (TextUtils.isEmpty(channel)) {
                try {
                    android.content.pm.ApplicationInfo ai =
                            getPackageManager().getApplicationInfo(getPackageName(),
                                    PackageManager.GET_META_DATA);
                    channel = ai.metaData.getString("channel");
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.d("error", e.getStackTrace().toString());
                }
            }

            if (!TextUtils.isEmpty(channel)) {
                jsonObject.put("ch", channel);
            } else {
                jsonObject.put("ch", "googleplay");
            }

            // The referrer key is left out of the JSON entirely when the stored value is empty.
            if (!"".equals(referrer)) {
                jsonObject.put("referrer", referrer);
            }

            jsonObject.put("type", "aid_sig");
            jsonObject.put("client", 7);

            try {
                jsonObject.put("ver", getPackageManager()
                        .getPackageInfo(getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            jsonObject.put("model", ScreenUtil.getDeviceModel());
            String imei = CryptoHelper.getIMEI(getBaseContext());
            // The IMEI is sent only after passing through AesCipher.encrypt.
            jsonObject.put("imei", AesCipher.encrypt(imei));
            jsonObject.put("osver", ScreenUtil.getOSVersion());

            // Sent as a form-encoded POST with two fields, data and sig.
            HttpPost post = new HttpPost("http://www.report.example/analysis/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair pair = new BasicNameValuePair("data", jsonObject.toString());
            params.add(pair);

            // The signature is the MD5 of the same JSON text sent as data, wrapped in fixed prefix
            // and suffix strings, so the JSON must not change between the two toString calls.
            String sigStr = "SIGN_PREFIX_PLACEHOLDER" + jsonObject.toString() + "SIGN_SUFFIX_PLACEHOLDER";
            String signature = CommonUtil.MD5Encode(sigStr);
            pair = new BasicNameValuePair("sig", signature);
            params.add(pair);

            DefaultHttpClient client = null;
            try {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                client = new DefaultHttpClient();
                HttpResponse response = client.execute(post);

                // Any 200 response ends the retries, but only a body of exactly 0 records today's
                // day-of-year in used_day, clears the stored referrer and sets the main post
                // status.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String responseBody = EntityUtils.toString(response.getEntity());
                    if (responseBody.equals("0")) {
                        settings.edit().putInt("used_day",
                                CommonUtil.getTodayDayInYear()).commit();
                        settings.edit().putString("referrer", "").commit();
                        app.setMainPostStatus(true);
                    }
                    postedSuccessfully = true;
                }
            } catch (Exception e) {
                // Post failed
            } finally {
                // Runs after a non-200 status or any exception from sending; the retry is queued
                // before the connection manager is shut down.
                if (!postedSuccessfully) {
                    scheduleMainRetry();
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        } catch (Exception e) {
            // Report building failed
        }
        // Cleared after success, failure or a caught exception, which lets the next
        // DailyUsageEvent start a report.
        app.setPostingData(false);
    }

    /**
     * Same one-at-a-time guard and 15-second wait as the daily usage report, but with separate
     * base flags, so the two reports can be in flight together.
     */
    public void onEventAsync(BaseStatEvent event) {
        if (!app.isBasePostingData()) {
            app.setBasePostStatus(false);
            app.setBasePostingData(true);
            SystemClock.sleep(15000);
            postBaseRetentionReport();
        }
    }

    /**
     * Builds and sends the aid_sig_base report. Both branches below build the same payload: the
     * first runs when no channel is stored and tries the manifest meta-data first, the second when
     * the channel came from preferences. Failures are logged as Statistics events with error_code
     * 0 for the meta-data lookup, 1 for the version lookup and 2 for the HTTP post.
     */
    private void postBaseRetentionReport() {
        JSONObject jsonObject = new JSONObject();
        String androidId = android.provider.Settings.Secure.getString(
                getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        boolean postedSuccessfully = false;
        try {
            jsonObject.put("aid", androidId);
            ApplicationEx appInstance = (ApplicationEx) getApplication();
            SharedPreferences settings = appInstance.getGlobalSettingPreference();
            String channel = settings.getString("channel", "");
            String from = settings.getString("from", "");
            String subChannel = settings.getString("sub_ch", "");
            jsonObject.put("sub_ch", subChannel);
            String referrer = settings.getString("referrer", "");

            if (TextUtils.isEmpty(channel)) {
                try {
                    android.content.pm.ApplicationInfo ai =
                            getPackageManager().getApplicationInfo(getPackageName(),
                                    PackageManager.GET_META_DATA);
                    channel = ai.metaData.getString("channel");
                } catch (PackageManager.NameNotFoundException e) {
                    Statistics.onStartSession(ApplicationEx.getInstance());
                    Map<String, String> params = new HashMap<>();
                    params.put("error_code", "0");
                    Statistics.logEvent("\u6d3b\u8dc3\u901a\u77e5\u9519\u8bef", params);
                    Statistics.onEndSession(ApplicationEx.getInstance());
                } finally {
                    // This finally runs whether or not the meta-data lookup failed, so the report
                    // is still sent, with the googleplay fallback if needed.
                    if (TextUtils.isEmpty(channel)) {
                        channel = "googleplay";
                    }
                    jsonObject.put("ch", channel);
                    // from is fixed once: the first report stores the resolved channel and later
                    // reports reuse the stored value. For example, a first run with no stored
                    // channel sends ch googleplay and saves from as googleplay.
                    if (TextUtils.isEmpty(from)) {
                        from = channel;
                        settings.edit().putString("from", from).commit();
                    }
                    jsonObject.put("from", from);

                    if (!"".equals(referrer)) {
                        jsonObject.put("referrer", referrer);
                    }

                    jsonObject.put("type", "aid_sig_base");
                    jsonObject.put("client", 7);

                    try {
                        jsonObject.put("ver", getPackageManager()
                                .getPackageInfo(getApplication().getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        Statistics.onStartSession(ApplicationEx.getInstance());
                        Map<String, String> params = new HashMap<>();
                        params.put("error_code", "1");
                        Statistics.logEvent("\u6d3b\u8dc3\u901a\u77e5\u9519\u8bef", params);
                        Statistics.onEndSession(ApplicationEx.getInstance());
                    } finally {
                        // The rest of the payload and the post are built in this finally, so a
                        // failed version lookup only drops the ver field.
                        jsonObject.put("model", ScreenUtil.getDeviceModel());
                        String imei = CryptoHelper.getIMEI(getBaseContext());
                        jsonObject.put("imei", AesCipher.encrypt(imei));
                        jsonObject.put("osver", ScreenUtil.getOSVersion());

                        HttpPost post = new HttpPost("http://www.report.example/analysis/api.php");
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        NameValuePair pair = new BasicNameValuePair("data", jsonObject.toString());
                        params.add(pair);

                        String sigStr = "SIGN_PREFIX_PLACEHOLDER" + jsonObject.toString() + "SIGN_SUFFIX_PLACEHOLDER";
                        String signature = CommonUtil.MD5Encode(sigStr);
                        pair = new BasicNameValuePair("sig", signature);
                        params.add(pair);

                        DefaultHttpClient client = null;
                        try {
                            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            client = new DefaultHttpClient();
                            HttpResponse response = client.execute(post);

                            // Unlike the aid report, a 0 body here records used_day_base and the
                            // base status but leaves the stored referrer in place.
                            if (response.getStatusLine().getStatusCode() == 200) {
                                String responseBody = EntityUtils.toString(response.getEntity());
                                if (responseBody.equals("0")) {
                                    settings.edit().putInt("used_day_base",
                                            CommonUtil.getTodayDayInYear()).commit();
                                    app.setBasePostStatus(true);
                                    Logger.d("lionmobiService", "send daily retention suc");
                                }
                                postedSuccessfully = true;
                            }
                        } catch (Exception e) {
                            Statistics.onStartSession(ApplicationEx.getInstance());
                            Map<String, String> errParams = new HashMap<>();
                            errParams.put("error_code", "2");
                            Statistics.logEvent("\u6d3b\u8dc3\u901a\u77e5\u9519\u8bef", errParams);
                            Statistics.onEndSession(ApplicationEx.getInstance());
                        } finally {
                            // A non-200 status or an exception from sending queues the base retry.
                            if (!postedSuccessfully) {
                                scheduleBaseRetry();
                            }
                            if (client != null) {
                                client.getConnectionManager().shutdown();
                            }
                        }
                    }
                }
            } else {
                // Here the channel came from preferences; the from handling, payload, signing and
                // post repeat the branch above step for step.
                if (TextUtils.isEmpty(channel)) {
                    channel = "googleplay";
                }
                jsonObject.put("ch", channel);
                if (TextUtils.isEmpty(from)) {
                    from = channel;
                    settings.edit().putString("from", from).commit();
                }
                jsonObject.put("from", from);

                if (!"".equals(referrer)) {
                    jsonObject.put("referrer", referrer);
                }

                jsonObject.put("type", "aid_sig_base");
                jsonObject.put("client", 7);

                try {
                    jsonObject.put("ver", getPackageManager()
                            .getPackageInfo(getApplication().getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    Statistics.onStartSession(ApplicationEx.getInstance());
                    Map<String, String> params = new HashMap<>();
                    params.put("error_code", "1");
                    Statistics.logEvent("\u6d3b\u8dc3\u901a\u77e5\u9519\u8bef", params);
                    Statistics.onEndSession(ApplicationEx.getInstance());
                } finally {
                    jsonObject.put("model", ScreenUtil.getDeviceModel());
                    String imei = CryptoHelper.getIMEI(getBaseContext());
                    jsonObject.put("imei", AesCipher.encrypt(imei));
                    jsonObject.put("osver", ScreenUtil.getOSVersion());

                    HttpPost post = new HttpPost("http://www.report.example/analysis/api.php");
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    NameValuePair pair = new BasicNameValuePair("data", jsonObject.toString());
                    params.add(pair);

                    String sigStr = "SIGN_PREFIX_PLACEHOLDER" + jsonObject.toString() + "SIGN_SUFFIX_PLACEHOLDER";
                    String signature = CommonUtil.MD5Encode(sigStr);
                    pair = new BasicNameValuePair("sig", signature);
                    params.add(pair);

                    DefaultHttpClient client = null;
                    try {
                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        client = new DefaultHttpClient();
                        HttpResponse response = client.execute(post);

                        if (response.getStatusLine().getStatusCode() == 200) {
                            String responseBody = EntityUtils.toString(response.getEntity());
                            if (responseBody.equals("0")) {
                                settings.edit().putInt("used_day_base",
                                        CommonUtil.getTodayDayInYear()).commit();
                                app.setBasePostStatus(true);
                                Logger.d("lionmobiService", "send daily retention suc");
                            }
                            postedSuccessfully = true;
                        }
                    } catch (Exception e) {
                        Statistics.onStartSession(ApplicationEx.getInstance());
                        Map<String, String> errParams = new HashMap<>();
                        errParams.put("error_code", "2");
                        Statistics.logEvent("\u6d3b\u8dc3\u901a\u77e5\u9519\u8bef", errParams);
                        Statistics.onEndSession(ApplicationEx.getInstance());
                    } finally {
                        if (!postedSuccessfully) {
                            scheduleBaseRetry();
                        }
                        if (client != null) {
                            client.getConnectionManager().shutdown();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Report building failed
        } finally {
            // In a finally, so the base posting flag is cleared even when building the report
            // throws.
            app.setBasePostingData(false);
        }
    }

    private void scheduleMainRetry() {
        // Each call adds five minutes before queueing a direct postAidReport call, so retries wait
        // 300000, then 600000, then 900000 ms and so on for this service instance. Retries bypass
        // the DailyUsageEvent guard and its 15-second sleep.
        mainRetryDelay += 300000;
        TaskExecutor.schedule(mainRetryDelay, new Runnable() {
            @Override
            public void run() {
                postAidReport();
            }
        });
    }

    private void scheduleBaseRetry() {
        // Same growing delay for the base report, kept in its own field.
        baseRetryDelay += 300000;
        TaskExecutor.schedule(baseRetryDelay, new Runnable() {
            @Override
            public void run() {
                postBaseRetentionReport();
            }
        });
    }

    /**
     * Shows the install-game notification for a package; tapping it opens GameBoostActivity with
     * the package name and the addinstalledgame flag.
     */
    private void startMonitorProcess(String packageName) {
        String appName = AppManagerUtil.getNameByPackage(this, this, packageName);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 1 is reused, so a newer game replaces any earlier notification instead
        // of adding to it.
        notificationManager.cancel(1);

        final Intent intent = new Intent(this, GameBoostActivity.class);
        intent.putExtra("addinstalledgame", true);
        intent.putExtra("PackageName", packageName);
        // The request code is the current time cast to int, so each PendingIntent differs;
        // FLAG_CANCEL_CURRENT also drops any earlier matching one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            // If the package icon is not a BitmapDrawable the cast throws and the catch below logs
            // it, so no notification is shown.
            BitmapDrawable drawable =
                    (BitmapDrawable) PackageUtil.getPackageIcon(this, packageName);
            Bitmap icon = drawable.getBitmap();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // The ticker string is also the custom view's first text, the HTML title names the
            // app, and the button shows the boost label.
            RemoteViews contentView = buildWarnNotification(
                    getString(R.string.notifi_install_game_ticker),
                    Html.fromHtml(getString(R.string.notifi_install_game_title, appName)),
                    getString(R.string.boost),
                    icon);
            builder.setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(getString(R.string.notifi_install_game_ticker))
                    .setAutoCancel(true)
                    .setContent(contentView)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            Logger.d("error", e.getStackTrace().toString());
        }
    }

    /**
     * Fills the warning notification layout. Lollipop and later use layout_warn_notification with
     * the ids ending in 1, older versions use the black layout, and both get the same largeIcon
     * bitmap.
     */
    private RemoteViews buildWarnNotification(CharSequence message,
                                               CharSequence title,
                                               CharSequence button,
                                               Bitmap largeIcon) {
        RemoteViews contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView = new RemoteViews(getPackageName(), R.layout.layout_warn_notification);
            contentView.setTextViewText(R.id.txt_warn_notification_title1, message);
            contentView.setTextViewText(R.id.txt_warn_notification_content1, title);
            contentView.setTextViewText(R.id.txt_warn_notification_button1, button);
            contentView.setImageViewBitmap(R.id.largeIcon, largeIcon);
        } else {
            contentView = new RemoteViews(getPackageName(), R.layout.layout_warn_notification_black);
            contentView.setTextViewText(R.id.txt_warn_notification_title, message);
            contentView.setTextViewText(R.id.txt_warn_notification_content, title);
            contentView.setTextViewText(R.id.txt_warn_notification_button, button);
            contentView.setImageViewBitmap(R.id.largeIcon, largeIcon);
        }
        return contentView;
    }

    /**
     * Starts a boost for a package only while boostBlocked is unset, and sets it here, so later
     * calls do nothing while it stays set. It records the boost time and last game, broadcasts
     * BOOSTED_APP, then opens either PowerBoostActivity or GameBoostFullScreenActivity.
     */
    private void startGameBoost(String packageName, boolean isAutoBoost) {
        if (!ApplicationEx.boostBlocked) {
            Logger.d("GAMEMSG", "Start Game " + packageName + " auto " + isAutoBoost);
            ApplicationEx.getInstance().boostDatabase.setBoostTime(packageName);
            ApplicationEx.getInstance().lastBoostGame = packageName;
            ApplicationEx.getInstance().updateBoostTime(packageName);
            ApplicationEx.boostBlocked = true;
            Intent broadcastIntent = new Intent("com.quick.gamebooster.broadcast.intent.BOOSTED_APP");
            broadcastIntent.putExtra("app_package_name", packageName);
            // setPackage limits the broadcast to receivers inside this app.
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);

            if (isAutoBoost) {
                Statistics.logEvent("\u81ea\u52a8\u52a0\u901f");
            }

            // The power-boost screen needs all four checks: device support, the user setting, the
            // accessibility service enabled and its service alive. Otherwise the full-screen boost
            // screen is used.
            if (PowerBoostActivity.isSupport()
                    && ApplicationEx.getInstance().powerBoostEnabled
                    && PowerAccessibilityService.isEnabled(this)
                    && PowerBoostActivity.checkPowerBoostServiceAlive(true)) {

                // Once BoostLimitHelper reports the data limit is passed, each boost adds one to
                // the stored boost count, for example 3 becomes 4.
                if (BoostLimitHelper.isOverData(this)) {
                    int count = BoostLimitHelper.getBoostTimes(this);
                    BoostLimitHelper.setBoostTimes(this, count + 1);
                }

                Intent intent = new Intent(this, PowerBoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Auto boosts also clear the task, so the boost activity becomes the root of a
                // fresh task; manual boosts keep the existing task.
                if (isAutoBoost) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtra("boost_game", true);
                intent.putExtra("gamepackage", packageName);
                intent.putExtra("autoboost", isAutoBoost);
                startActivity(intent);
            } else {
                // Foreground polling starts here only below Lollipop, with the float bubble on and
                // the power-boost service not alive.
                if (ApplicationEx.getInstance().floatBubbleEnabled
                        && !PowerBoostActivity.checkPowerBoostServiceAlive(false)
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ApplicationEx.getInstance().foregroundMonitor.startGetForegroundPackage();
                }

                if (BoostLimitHelper.isOverData(this)) {
                    int count = BoostLimitHelper.getBoostTimes(this);
                    BoostLimitHelper.setBoostTimes(this, count + 1);
                }

                Intent intent = new Intent(this, GameBoostFullScreenActivity.class);
                intent.putExtra("gamepackage", packageName);
                intent.putExtra("autoboost", isAutoBoost);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAutoBoost) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
            }

            // Both paths end here: GameKiller is told only when auto clean is on, while
            // prefManager always hears about the game start.
            if (ApplicationEx.getInstance().autoCleanEnabled) {
                com.quick.gamebooster.traffic.GameKiller.instance().onGameStarted(packageName);
            }
            ApplicationEx.getInstance().prefManager.onGameStart(packageName);
        }
    }

    /**
     * Manual boost request; an empty package name is ignored.
     */
    public void onEventAsync(NamedFlag event) {
        String packageName = event.name;
        if (!TextUtils.isEmpty(packageName)) {
            startGameBoost(packageName, false);
        }
    }

    /**
     * Runs on the main thread because it creates a dialog. A service has no activity window, so
     * the dialog uses the system alert window type, and the locale is applied first so its text
     * uses the chosen language.
     */
    public void onEventMainThread(AccessibilityGrantedEvent event) {
        LocaleManager.updateLocaleIfNeed(this);
        AccessibilityDialog dialog = new AccessibilityDialog(this);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Auto-boost trigger: the event is ignored for this app's own package, for the home launcher,
     * and for packages that are neither games nor in the boost list.
     */
    public void onEventAsync(StringHolderC event) {
        String packageName = event.value;
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
            ApplicationEx appInstance = ApplicationEx.getInstance();
            AppManagerUtil utils = new AppManagerUtil(appInstance);
            String homePackage = utils.getHomeLauncherPkg();
            if (!packageName.equals(homePackage)) {
                if (appInstance.boostDatabase.isGameOrInBoostList(packageName)) {
                    startGameBoost(packageName, true);
                }
            }
        }
    }

    public void onEventAsync(ShowStatusEvent event) {
        ApplicationEx.getInstance().networkMonitorViewManager.setShowStust();
    }

    public void onEventAsync(RecordSettingEvent event) {
        Intent intent = new Intent(this, StubRecorderActivity.class);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
        // removes whatever was in that task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void onEventMainThread(WindowNameConfig event) {
        // Adds the floating controller view only when the manager exists.
        if (ApplicationEx.getInstance().statsHelper != null) {
            ApplicationEx.getInstance().statsHelper.addControllerView();
        }
    }

    public void onEventMainThread(EmptyEvent event) {
    }

    public void onEventAsync(FlagPair event) {
        // first switches the network monitor notification and second sets the float bubble state.
        networkMonitor.setNetworkMonitorEnable(event.first);
        networkMonitor.updateNetworkFloatBubbleState(event.second);
    }

    public void onEventMainThread(ResultIntent event) {
        ApplicationEx appInstance = ApplicationEx.getInstance();
        // With a code of -1, the menu, controller and record-control views are removed, then
        // either the record view and recording or the shoot view and screenshot mode start, as
        // unusedHelper.recordMode decides; the helper gets the same code and intent. Any other
        // code puts the controller view back.
        if (event.requestCode == -1) {
            appInstance.statsHelper.removeMenuView();
            appInstance.statsHelper.removeControllerView();
            appInstance.statsHelper.removeRecordCtrlView();
            if (appInstance.unusedHelper.recordMode) {
                appInstance.statsHelper.addRecordView();
                appInstance.unusedHelper.startRecording2(event.requestCode, event.intent);
            } else {
                appInstance.statsHelper.addShootView();
                appInstance.unusedHelper.enterScreenShootMode(event.requestCode, event.intent);
            }
        } else {
            appInstance.statsHelper.removeRecordCtrlView();
            appInstance.statsHelper.addControllerView();
        }
    }

    public void onEventMainThread(ShootDoneEvent event) {
        ApplicationEx.getInstance().unusedHelper.takeScreenShoot();
    }

    public void onEventMainThread(DurationConfig event) {
        // Recording is always stopped; the video duration is saved only when the event reports no
        // error.
        ApplicationEx.getInstance().unusedHelper.stopRecording2(event.error);
        if (!event.error) {
            ApplicationEx.getInstance().boostDatabase.saveVideo(event.duration);
        }
    }

    public void onEventMainThread(PauseFlag event) {
        // The recorder and its view are paused or resumed together, so the view matches the
        // recording state.
        if (event.isPause()) {
            ApplicationEx.getInstance().unusedHelper.pauseRecording();
            ApplicationEx.getInstance().statsHelper.pauseRecordView(true);
        } else {
            ApplicationEx.getInstance().unusedHelper.resumeRecording();
            ApplicationEx.getInstance().statsHelper.pauseRecordView(false);
        }
    }

    public void onEventMainThread(NamedInt event) {
        ApplicationEx.getInstance().statsHelper.setSpeedLevel(event.name, event.value);
    }

    public void onEventMainThread(ShowFlag event) {
        ApplicationEx appInstance = ApplicationEx.getInstance();
        // Showing puts the record-control view in place of the menu and controller; hiding swaps
        // the controller back in.
        if (event.isShow()) {
            appInstance.statsHelper.removeMenuView();
            appInstance.statsHelper.addRecordCtrlView();
            appInstance.statsHelper.removeControllerView();
        } else {
            appInstance.statsHelper.removeRecordCtrlView();
            appInstance.statsHelper.addControllerView();
        }
    }

    public void onEventMainThread(HighQualityFlag event) {
        // The same high-quality flag goes to both the recorder bitrate and the record view.
        if (event.isbHQ()) {
            ApplicationEx.getInstance().unusedHelper.switchToHQBitRate(true);
            ApplicationEx.getInstance().statsHelper.switchRecordViewHQ(true);
        } else {
            ApplicationEx.getInstance().unusedHelper.switchToHQBitRate(false);
            ApplicationEx.getInstance().statsHelper.switchRecordViewHQ(false);
        }
    }

    public void onEventAsync(StringHolderB event) {
        String packageName = event.value;
        if (!TextUtils.isEmpty(packageName)) {
            // Removes a package from the boost list with the false option and tells listeners only
            // when removeBoostApp returns true.
            if (ApplicationEx.getInstance().boostDatabase.removeBoostApp(packageName, false)) {
                EventBus.getDefault().post(new BoostCacheChangedEvent());
            }
        }
    }

    public void onEventAsync(StringField event) {
        String packageName = event.value;
        if (!TextUtils.isEmpty(packageName)) {
            // Removes with the true option, then drops the package's traffic and usage data
            // whether or not the boost-list removal happened.
            if (ApplicationEx.getInstance().boostDatabase.removeBoostApp(packageName, true)) {
                EventBus.getDefault().post(new BoostCacheChangedEvent());
            }
            ApplicationEx.getInstance().dataManager.removePackageItemData(packageName);
            AppUsageTracker.instance(this).removePackageItemData(packageName);
        }
    }

    public void onEventAsync(InfoSetterB event) {
        // This and the next four handlers pass picture and video changes straight to boostDatabase
        // on an EventBus background thread.
        ApplicationEx.getInstance().boostDatabase.savePicture(event.info);
    }

    public void onEventAsync(ItemSetter event) {
        ApplicationEx.getInstance().boostDatabase.removeVideo(event.item);
    }

    public void onEventAsync(DualItemSetter event) {
        ApplicationEx.getInstance().boostDatabase.updateVideo(event.first, event.second);
    }

    public void onEventAsync(InfoSetter event) {
        ApplicationEx.getInstance().boostDatabase.removePicture(event.info);
    }

    public void onEventAsync(DualInfoSetter event) {
        ApplicationEx.getInstance().boostDatabase.updatePicture(event.first, event.second);
    }

    public void onEventAsync(LongPressConfig event) {
        // When newUserActionStats is on, the boost is taken out of background mode and user-action
        // recording stops. A short press, longPress false, is then reported as a home key press to
        // GameKiller and prefManager.
        if (ApplicationEx.getInstance().newUserActionStats) {
            ApplicationEx.getInstance().powerBoostController.setBoostToBackground(false);
            Statistics.stopUserActionRecord(this);
        }
        if (!event.longPress) {
            com.quick.gamebooster.traffic.GameKiller.instance().onHomeKeyPressed();
            ApplicationEx.getInstance().prefManager.onHomeKeyPressed();
        }
    }

    public void onEventAsync(ExitAppEvent event) {
        if (ApplicationEx.getInstance().newUserActionStats) {
            ApplicationEx.getInstance().powerBoostController.setBoostToBackground(false);
        }
        // Unlike the long-press path, recording stops here even when newUserActionStats is off.
        Statistics.stopUserActionRecord(this);
    }

    public void onEventAsync(NameFlag event) {
        // Focus changes go to GameKiller and prefManager. If the newly focused package is a game
        // or in the boost list, the ProtectConfig handler is called directly on this thread
        // instead of being posted, so it still depends on networkProtectEnabled.
        com.quick.gamebooster.traffic.GameKiller.instance().onFocusWindowChanged(event);
        ApplicationEx.getInstance().prefManager.onFocusWindowChanged(event);
        if (BoostDataManager.getInstance().isGameOrInBoostList(event.name)) {
            onEventAsync(new ProtectConfig().setProtectPackage(event.name));
        }
    }

    public void onEventAsync(final PairString event) {
        // event.second is used as a city name. The locale is updated on this thread, and the
        // weather manager is bound on the UI thread only when a city name is present.
        updateLanguageSetting();
        final String cityName = event.second;
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("autoCleanup", "autoCleanup updateWeather cityname: " + cityName);
                if (!TextUtils.isEmpty(cityName)) {
                    AutoTaskScheduler.bindWeatherManager();
                }
            }
        });
    }

    public void onEventAsync(ScreenOffEvent event) {
        // Screen off: GameKiller and prefManager are told, foreground polling stops and the
        // traffic notification is turned off. The result of stopForegroundPackage is kept so that
        // screen-on restarts polling only when that call returned true.
        com.quick.gamebooster.traffic.GameKiller.instance().onScreenOff();
        ApplicationEx.getInstance().prefManager.onScreenOff();
        pausedForForeground = ApplicationEx.getInstance().foregroundMonitor.stopForegroundPackage();
        networkMonitor.setNetworkMonitorEnable(false);
    }

    public void onEventAsync(LockStartEvent event) {
        com.quick.gamebooster.traffic.GameKiller.instance().onScreenOn();
        ApplicationEx.getInstance().prefManager.onScreenOn();
        if (pausedForForeground) {
            ApplicationEx.getInstance().foregroundMonitor.startGetForegroundPackage();
            // Cleared after restarting, so a second screen-on does not start polling again.
            pausedForForeground = false;
        }
        // The traffic notification comes back only if its stored setting is still on, with on as
        // the default.
        if (ApplicationEx.getInstance().getGlobalSettingPreference()
                .getBoolean("network_monitor_traffic_notifacation", true)) {
            networkMonitor.setNetworkMonitorEnable(true);
        }
    }
}

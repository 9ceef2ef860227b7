/*
 * Keeps the service in the foreground with one ongoing notification while any of four feature
 * flags is on. Each setter records its flag and calls updateForegroundState, which either builds a
 * new builder and calls startForeground, or calls stopForeground. While network monitoring is on,
 * a Timer rebuilds the custom content every 3000 ms from BandwidthManager data. Turning monitoring
 * off cancels the timer and resets the content to the tips text. notificationBuilder and
 * updateTimer are shared by the caller's thread, the timer thread and the UI thread, and every use
 * of them is guarded by this instance's monitor.
 */
package com.quick.gamebooster.lock;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.LionNetworkSpeedActivity;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.BandwidthManager;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForegroundNotificationHelper {

    /**
     * The foreground notification is shown while any of these four flags is true and removed when
     * all are false.
     */
    boolean appLockerEnabled;
    boolean networkMonitorEnabled;
    boolean gameFloatWindowEnabled;
    boolean gameProtectModeEnabled;
    lionmobiService service;
    /**
     * Set by showForegroundNotification(true) and never reset to null. Until then the refresh
     * paths skip their update; after stopForeground they can still call startForeground with it.
     */
    Notification.Builder notificationBuilder;
    /**
     * Non-null only while the periodic refresh is scheduled. Ticks that are already running check
     * it under the monitor before posting.
     */
    private Timer updateTimer = null;

    public ForegroundNotificationHelper(lionmobiService service) {
        this.service = service;
    }

    /**
     * Monitoring is started or stopped before updateForegroundState runs. On enable, the first
     * timer tick (delay 0) may find notificationBuilder still null and skip, so live values then
     * appear on the next tick 3000 ms later. On disable, stopUpdateTimer first writes placeholder
     * content, and then updateForegroundState either rebuilds the notification or removes it.
     */
    public void setNetworkMonitorEnable(boolean enable) {
        Logger.logDebug("LionmobiServiceHelper", "setNetworkMonitorEnable: " + enable);
        networkMonitorEnabled = enable;
        if (networkMonitorEnabled) {
            startNetworkMonitoring();
        } else {
            stopNetworkMonitoring();
        }
        updateForegroundState();
    }

    public void setGameProtectModeEnable(boolean enable) {
        Logger.logDebug("LionmobiServiceHelper", "setGameProtectModeEnable: " + enable);
        gameProtectModeEnabled = enable;
        updateForegroundState();
    }

    /**
     * Does nothing when the bubble is hidden. When it is shown, the content is rebuilt 500 ms
     * later on the UI thread, so the toggle icon picks up the new preference value. Data is
     * gathered outside the lock, and only the use of the builder is locked.
     */
    public void updateNetworkFloatBubbleState(boolean isBubbleShown) {
        if (isBubbleShown) {
            TaskExecutor.scheduleTaskOnUiThread(500L, new Runnable() {
                @Override
                public void run() {
                    service.updateLanguageSetting();
                    RemoteViews views = buildNotificationViews(getSpeedText(),
                            getTopConsumerName(),
                            getPreventCountText());
                    synchronized (ForegroundNotificationHelper.this) {
                        if (notificationBuilder != null) {
                            notificationBuilder.setContent(views);
                            Notification notification = notificationBuilder.getNotification();
                            // The flags are set on the Notification after it is built, so the user
                            // can neither swipe it away nor clear it. Every call uses the same ID
                            // 305139, so each startForeground replaces the one notification
                            // instead of adding another.
                            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                            service.startForeground(305139, notification);
                        }
                    }
                }
            });
        }
    }

    public void setGameFloatWindowEnable(boolean enable) {
        Logger.logDebug("LionmobiServiceHelper", "setGameFloatWindowEnable: " + enable);
        gameFloatWindowEnabled = enable;
        updateForegroundState();
    }

    public void setAppLockerEnable(boolean enable) {
        Logger.logDebug("LionmobiServiceHelper", "setAppLockerEnable: " + enable);
        appLockerEnabled = enable;
        updateForegroundState();
    }

    /**
     * Each show creates a fresh builder with placeholder content. So a setter called while
     * monitoring is on blanks the speed text until the next timer tick.
     */
    private synchronized void showForegroundNotification(boolean isShow) {
        if (isShow) {
            Resources r = ApplicationEx.getInstance().getResources();
            Intent intent = new Intent(service, LionNetworkSpeedActivity.class);
            intent.putExtra("parent_type", "from_notification");
            PendingIntent pi = PendingIntent.getActivity(service, 0, intent, 0);
            notificationBuilder = new Notification.Builder(service)
                    .setSmallIcon(R.drawable.app_icon_system_bar)
                    .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.app_icon_small))
                    .setTicker(r.getText(R.string.foreground_notification_tips))
                    .setContentTitle(r.getText(R.string.app_name))
                    .setContentText(r.getText(R.string.foreground_notification_tips))
                    .setContentIntent(pi);

            RemoteViews views = buildNotificationViews("", "", "");
            notificationBuilder.setContent(views);
            Notification notification = notificationBuilder.getNotification();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            service.startForeground(305139, notification);
            // Below API 21, and only when network protection is enabled, foreground-package
            // polling also starts; this happens again on every show.
            if (Build.VERSION.SDK_INT < 21 && ApplicationEx.getInstance().networkProtectEnabled) {
                ApplicationEx.getInstance().foregroundMonitor.startGetForegroundPackage();
            }
        } else {
            // Passing true removes the notification as well as leaving the foreground state.
            service.stopForeground(true);
        }
    }

    private synchronized void startUpdateTimer() {
        // This guard keeps repeated enables from creating a second Timer.
        if (updateTimer == null) {
            Logger.logDebug("LionmobiServiceHelper", "startUpdateNotification");
            updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, immediately and then every 3000 ms. The
                    // views are built outside the lock so that the lookups do not hold the
                    // monitor.
                    service.updateLanguageSetting();
                    RemoteViews views = buildNotificationViews(getSpeedText(),
                            getTopConsumerName(),
                            getPreventCountText());
                    synchronized (ForegroundNotificationHelper.this) {
                        // updateTimer is re-checked under the monitor. stopUpdateTimer nulls it
                        // while holding the same monitor, so a tick already in flight cannot
                        // overwrite the placeholder content that stop writes.
                        if (notificationBuilder != null && updateTimer != null) {
                            notificationBuilder.setContent(views);
                            Notification notification = notificationBuilder.getNotification();
                            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                            service.startForeground(305139, notification);
                        }
                    }
                }
            }, 0L, 3000L);
        }
    }

    /**
     * Runs its content reset even when no timer was active. The empty strings make
     * buildNotificationViews hide the speed title and show the tips text.
     */
    private synchronized void stopUpdateTimer() {
        Logger.logDebug("LionmobiServiceHelper", "stopUpdateNotification");
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        service.updateLanguageSetting();
        RemoteViews views = buildNotificationViews("", "", "");
        if (notificationBuilder != null) {
            notificationBuilder.setContent(views);
            Notification notification = notificationBuilder.getNotification();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            service.startForeground(305139, notification);
        }
    }

    final String getSpeedText() {
        // Only the first element of the returned array is used.
        return BandwidthManager.instance().getTotalNetworkSpeedString()[0];
    }

    final String getTopConsumerName() {
        String pkgName = BandwidthManager.instance().getNetConsumerToShow();
        return AppManagerUtil.getNameByPackage(this, service, pkgName);
    }

    /**
     * Clamps the count to at most two digits: 0 or negative gives "0", 1 to 99 pass through (42
     * gives "42"), and 100 or more gives "99" (250 gives "99").
     */
    final String getPreventCountText() {
        long intercept = BandwidthManager.instance().getPreventCountInRun();
        String preventCount = "0";
        if (intercept > 0 && intercept < 100) {
            preventCount = String.valueOf(intercept);
        } else if (intercept >= 100) {
            preventCount = "99";
        }
        return preventCount;
    }

    /**
     * Builds a new RemoteViews on every call. The placeholder case is when both speed and app are
     * empty: the speed title is hidden and the tips text goes in the speed field. Otherwise the
     * title is shown and the speed string is used.
     */
    final RemoteViews buildNotificationViews(CharSequence speed, CharSequence app, CharSequence count) {
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.layout_network_notification);

        // set speed and title visibility
        if (CommonUtil.isEmpty((String)speed) && CommonUtil.isEmpty((String)app)) {
            views.setViewVisibility(R.id.network_notify_id_speed_title, View.GONE);
            views.setTextViewText(R.id.network_notify_id_speed, service.getString(R.string.foreground_notification_tips));
        } else {
            views.setViewVisibility(R.id.network_notify_id_speed_title, View.VISIBLE);
            views.setTextViewText(R.id.network_notify_id_speed, speed);
        }

        views.setTextViewText(R.id.network_notify_id_title, service.getString(R.string.app_name));
        views.setTextViewText(R.id.network_notify_id_app, app);
        views.setTextViewText(R.id.network_notify_id_float_window, service.getString(R.string.network_floatview));

        // The toggle icon mirrors the "network_monitor_traffic_view" preference, which defaults to
        // off.
        boolean isShowBubble = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("network_monitor_traffic_view", false);
        if (isShowBubble) {
            views.setImageViewResource(R.id.cb_trafficStatistics, R.drawable.setting_on);
        } else {
            views.setImageViewResource(R.id.cb_trafficStatistics, R.drawable.setting_off);
        }

        Intent statusBarFloatViewClickIntent = new Intent("com.quick.booster.action.STATUS_BAR_FLOAT_VIEW_CLICK_ACTION");
        // Uses request code 1 with FLAG_UPDATE_CURRENT, so every rebuild reuses the same broadcast
        // PendingIntent. Tapping the toggle row sends that action.
        PendingIntent bubbleButtonClickIntent = PendingIntent.getBroadcast(service, 1, statusBarFloatViewClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.linTrafficCheckbox, bubbleButtonClickIntent);
        return views;
    }

    private void startNetworkMonitoring() {
        Logger.logDebug("LionmobiServiceHelper", "startNetworkMonitor");
        BandwidthManager.instance().startMonitor();
        startUpdateTimer();
    }

    private void stopNetworkMonitoring() {
        Logger.logDebug("LionmobiServiceHelper", "stopNetworkMonitor");
        BandwidthManager.instance().stopMonitor();
        stopUpdateTimer();
    }

    private void updateForegroundState() {
        // For example, if only the app locker is on, this shows the notification; clearing that
        // last flag removes it.
        if (appLockerEnabled || networkMonitorEnabled || gameFloatWindowEnabled || gameProtectModeEnabled) {
            Logger.logDebug("LionmobiServiceHelper", "startForeground");
            showForegroundNotification(true);
        } else {
            Logger.logDebug("LionmobiServiceHelper", "stopForeground");
            showForegroundNotification(false);
        }
    }
}

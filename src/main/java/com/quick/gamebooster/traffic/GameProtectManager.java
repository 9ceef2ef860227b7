/*
 * Keeps a single app-wide record of whether the user is in a protected game session and reacts to
 * EventBus events that report the foreground package, lag, temperature and traffic totals. A game
 * package starts or continues the session, and a non-game package schedules its end 30 seconds
 * later. Lag and temperature alerts are shown in one shared overlay view that sits on top of the
 * game. They are held back until a random grace period after entry has passed, and each kind is
 * shown at most once per 20 minutes. A traffic total becomes a system notification that opens the
 * protection screen.
 */
package com.quick.gamebooster.traffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.CoolDeviceResultActivity;
import com.quick.gamebooster.activity.GameProtectActivity;
import com.quick.gamebooster.activity.PowerBoostCommonActivity;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.BoostStopEvent;
import com.quick.gamebooster.model2.LagEvent;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.model2.PackageNameConfig;
import com.quick.gamebooster.model2.TemperatureConfig;
import com.quick.gamebooster.model2.TrafficCounter;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class GameProtectManager {

    private static final String TAG = "GameProtectManager";

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GameProtectManager instance = null;

    private boolean inGameProtectMode;
    /**
     * Wall-clock milliseconds when the session began. It is zero before any session and after a
     * quit, so the grace-period checks in the lag and temperature handlers always pass then.
     */
    private double gameEnterTime;

    // random
    private double protectDurationMs;

    private String currentGame;
    private double lastLagNotifyTime;
    private double lastCoolDownNotifyTime;

    /**
     * Non-null only while a delayed quit is scheduled. The NameFlag handler uses this to avoid
     * scheduling a second one, and entering a game cancels it.
     */
    Runnable quitCheckTask;
    /**
     * The pending flags record an alert that was skipped because the overlay was already showing.
     * They let the cancel button re-check that alert five minutes later.
     */
    boolean lagPending;
    boolean coolDownPending;
    /**
     * Saved when a cool-down alert is shown so the OK button can pass the starting temperature to
     * the result screen.
     */
    int coolDownTemperature;

    ApplicationEx app;

    WindowManager windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(
            Context.WINDOW_SERVICE);

    /**
     * Inflated lazily by ensureNotifyView and reused for both alert kinds. Its tag tells the OK
     * button which one it is showing: 1 for lag, 2 for cool-down.
     */
    View notifyView;
    private WindowManager.LayoutParams notifyLayoutParams;

    private GameProtectManager() {
        // Registering here ties the onEventMainThread methods to the singleton's lifetime. They
        // only receive events once getInstance has been called.
        EventBus.getDefault().register(this);
        app = ApplicationEx.getInstance();
    }

    public static GameProtectManager getInstance() {
        if (instance == null) {
            synchronized (GameProtectManager.class) {
                if (instance == null) {
                    instance = new GameProtectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing unless at least one protection feature is switched on. A repeat call while
     * already in a session only cancels a pending quit and tracks which game is on top.
     */
    private void enterGameProtectMode() {
        if (isProtectionEnabled()) {
            if (inGameProtectMode) {
                if (quitCheckTask != null) {
                    TaskExecutor.removeScheduledTask(quitCheckTask);
                    quitCheckTask = null;
                    Logger.d(TAG, "cancel check quit job");
                }
                // Switching straight from one game to another shows the entry toast again. No new
                // grace period or PackageNameConfig is posted in that case.
                String topActivity = AppManagerUtil.getTopActivity(app);
                // compare to last game
                if (!CommonUtil.isEmpty(topActivity) && !CommonUtil.isEmpty(currentGame) && !currentGame.equals(topActivity)) {
                    // other game
                    Toast.makeText(app, app.getString(R.string.enter_game_protect_mode), Toast.LENGTH_SHORT).show();
                }
                currentGame = topActivity;
            } else {
                currentGame = AppManagerUtil.getTopActivity(app);
                gameEnterTime = System.currentTimeMillis();
                // 5 to 10 minutes
                protectDurationMs = Math.max(Math.random() * 600000, 5 * 60000);
                inGameProtectMode = true;
                Toast.makeText(app, app.getString(R.string.enter_game_protect_mode), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PackageNameConfig().setPackageName(currentGame));
                Logger.d(TAG, "enterGameProtectMode: " + protectDurationMs);
            }
        }
    }

    /**
     * Resets the session state and posts BoostStopEvent. The toast goes through runOnUiThread so
     * it is safe when this runs from the scheduled quit task.
     */
    final void quitGameProtectMode() {
        gameEnterTime = 0;
        inGameProtectMode = false;
        currentGame = "";
        EventBus.getDefault().post(new BoostStopEvent());

        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, app.getString(R.string.quit_game_protect_mode), Toast.LENGTH_SHORT).show();
            }
        });
        Logger.d(TAG, "quitGameProtectMode");
    }

    /**
     * Builds the notification title from the hour and minute parts that
     * CommonUtil.getHMStringByTime returns for txBytes minus rxBytes. Zero parts are left out, so
     * the text is empty when both are zero.
     */
    private void sendReportNotification(TrafficCounter counter) {
        //埋点
        Statistics.onStartSession(app);
        // Every analytics call in this class is wrapped in its own start and end session pair.
        Statistics.logEvent("游戏保护通知");
        Statistics.onEndSession(app);

        Logger.d(TAG, "sendGameProtectReportNotification");
        LocaleManager.updateLocaleIfNeed(app);
        Intent ni = new Intent(app, GameProtectActivity.class);
        ni.putExtra("parent_type", "from_notification");
        long [] timeSaved = CommonUtil.getHMStringByTime((long) (counter.txBytes - counter.rxBytes));
        String text = "";
        if (timeSaved[0] > 0) {
            text += "" + (timeSaved[0]) +app.getString(R.string.hour_complete);
        }

        if (timeSaved[1] > 0) {
            text += ""+(timeSaved[1]) + app.getString(R.string.minute_complete);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.drawable.app_icon_system_bar)
                .setLargeIcon(BitmapFactory.decodeResource(app.getResources(), R.drawable.app_icon))
                .setContentTitle(String.format(app.getString(R.string.game_protect_notification_title), text))
                .setContentText(app.getString(R.string.game_protect_notification_content));
        // FLAG_ONE_SHOT lets the tap work only once, and FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(app, 0, ni,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(contentIntent);
        NotificationManager notifyMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 32 means each new report replaces the previous one instead of stacking.
        notifyMgr.notify(32, notification);
    }

    private boolean isProtectionEnabled() {
        return app.networkProtectEnabled || app.batterySaveEnabled
                || app.coolDownEnabled || app.boostStartEnabled || app.delayFixEnabled;
    }

    /**
     * A delayed quit is not scheduled while CoolDeviceResultActivity is showing, or when one is
     * already pending. Leaving the game briefly and returning within 30 seconds keeps the session.
     */
    public void onEventMainThread(NameFlag event) {
        if (BoostDataManager.getInstance().isGameOrInBoostList(event.name)) {
            enterGameProtectMode();
        } else {
            if (inGameProtectMode && !CoolDeviceResultActivity.isShowing && quitCheckTask == null) {
                // 30 seconds later
                quitCheckTask = new Runnable() {
                    @Override
                    public void run() {
                        quitGameProtectMode();
                        quitCheckTask = null;
                    }
                };
                TaskExecutor.schedule(30000, quitCheckTask);
                Logger.d(TAG, "start check quit job");
            }
        }
    }

    /**
     * Every TrafficCounter posted on the bus produces a report notification, whatever the session
     * state.
     */
    public void onEventMainThread(final TrafficCounter counter) {
        sendReportNotification(counter);
    }

    public void onEventMainThread(LagEvent event) {
        if (!ApplicationEx.getInstance().delayFixEnabled) {
            return;
        }

        // Suppresses alerts until protectDurationMs has passed since entry. For example, with
        // entry at time T and a duration of 420000, no lag alert is shown before T + 7 minutes.
        if (System.currentTimeMillis() - gameEnterTime < protectDurationMs) {
            return;
        }

        String topPackageName = AppManagerUtil.getTopActivity(ApplicationEx.getInstance());
        if (BoostDataManager.getInstance().isGameOrInBoostList(topPackageName)) {
            showLagNotify();
        } else {
            // The user is no longer in a game, so any alert waiting for a retry is dropped.
            lagPending = false;
            coolDownPending = false;
        }
    }

    /**
     * Same gating as the lag handler, but keyed on the cool-down setting.
     */
    public void onEventMainThread(TemperatureConfig event) {
        if (!ApplicationEx.getInstance().coolDownEnabled) {
            return;
        }

        if (System.currentTimeMillis() - gameEnterTime < protectDurationMs) {
            return;
        }

        String topPackageName = AppManagerUtil.getTopActivity(ApplicationEx.getInstance());

        if (BoostDataManager.getInstance().isGameOrInBoostList(topPackageName)) {
            showCoolDownNotify(event);
        } else {
            lagPending = false;
            coolDownPending = false;
        }
    }

    private void showLagNotify() {
        // The 1200000 ms throttle allows at most one lag alert every 20 minutes. It is counted
        // from when one was actually shown, not from when one was deferred.
        if (System.currentTimeMillis() - lastLagNotifyTime < 1200000) {
            return;
        }

        ensureNotifyView();
        // A parent means the overlay is already on screen with an alert. This one is only flagged
        // as pending so the cancel button can retry it.
        if (notifyView.getParent() != null) {
            lagPending = true;
        } else {
            ((TextView) notifyView.findViewById(R.id.header_text)).setText(R.string.lag_notify);
            ((Button) notifyView.findViewById(R.id.ok_button)).setText(R.string.lag_fix);
            notifyView.setTag(1);

            lagPending = false;
            lastLagNotifyTime = System.currentTimeMillis();
            windowManager.addView(notifyView, notifyLayoutParams);

            //埋点
            Statistics.onStartSession(app);
            Map<String, String> value = new HashMap<>();
            value.put("错误码","卡顿修复通知");
            Statistics.logEvent("游戏保护异常提醒", value);
            Statistics.onEndSession(app);

        }

    }

    private void showCoolDownNotify(TemperatureConfig config) {

        // Uses its own 20-minute timer, separate from the lag one, so both kinds can appear within
        // the same window.
        if (System.currentTimeMillis() - lastCoolDownNotifyTime < 1200000) {
            return;
        }

        ensureNotifyView();
        if (notifyView.getParent() != null) {
            coolDownPending = true;
        } else {
            String format = ApplicationEx.getInstance().getString(R.string.cool_down_notify);
            // The temperature is put into the resource format and rendered as HTML, so the
            // resource string may contain markup.
            final String text = String.format(format, config.temperature);
            ((TextView) notifyView.findViewById(R.id.header_text)).setText(Html.fromHtml(text));
            ((Button) notifyView.findViewById(R.id.ok_button)).setText(R.string.cool_down);
            notifyView.setTag(2);

            coolDownPending = false;
            lastCoolDownNotifyTime = System.currentTimeMillis();
            coolDownTemperature = config.temperature;
            windowManager.addView(notifyView, notifyLayoutParams);

            //埋点
            Statistics.onStartSession(app);
            Map<String, String> value = new HashMap<>();
            value.put("错误码","冷却设备通知");
            Statistics.logEvent("游戏保护异常提醒", value);
            Statistics.onEndSession(app);

        }
    }

    /**
     * Builds the overlay only once and wires its buttons. Both show methods call this first,
     * because they read notifyView before adding it to the window.
     */
    private void ensureNotifyView() {
        if (notifyView == null) {
            LayoutInflater inflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notifyView = inflater.inflate(R.layout.layout_game_protect_notify, null);
            notifyView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the alert re-runs each pending handler after 300000 ms, which is
                    // 5 minutes. The throttle and foreground checks still decide whether anything
                    // shows then.
                    windowManager.removeViewImmediate(notifyView);
                    // recover
                    if (coolDownPending) {
                        TaskExecutor.scheduleTaskOnUiThread(300000, new Runnable() {
                            @Override
                            public void run() {
                                onEventMainThread(new TemperatureConfig());
                            }
                        });
                    }

                    if (lagPending) {
                        TaskExecutor.scheduleTaskOnUiThread(300000, new Runnable() {
                            @Override
                            public void run() {
                                onEventMainThread(new LagEvent());
                            }
                        });
                    }
                }
            });

            notifyView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeViewImmediate(notifyView);
                    // Identity comparison works here because setTag(1) autoboxes through
                    // Integer.valueOf, which caches small values. Both sides are therefore the
                    // same object when the lag alert is showing.
                    if (notifyView.getTag() == Integer.valueOf(1)) {
                        Intent intent = new Intent(app, PowerBoostCommonActivity.class);
                        // NEW_TASK is required to start an activity from the application context.
                        // CLEAR_TASK starts the target with a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("boost_type", 0);
                        // The current top package is passed as the whitelist for the boost screen.
                        intent.putExtra("whitelist", AppManagerUtil.getTopActivity(app));
                        app.startActivity(intent);

                        //埋点
                        Statistics.onStartSession(app);
                        Map<String, String> eventMap = new HashMap<>();
                        eventMap.put("错误码","卡顿修复通知");
                        Statistics.logEvent("游戏保护异常提醒被点击", eventMap);
                        Statistics.onEndSession(app);

                    } else {
                        Intent intent = new Intent(app, CoolDeviceResultActivity.class);
                        intent.putExtra("org_temperature", (long)coolDownTemperature);
                        intent.putExtra("current_game", AppManagerUtil.getTopActivity(app));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        app.startActivity(intent);

                        //埋点
                        Statistics.onStartSession(app);
                        Map<String, String> eventMap = new HashMap<>();
                        eventMap.put("错误码","冷却设备通知");
                        Statistics.logEvent("游戏保护异常提醒被点击", eventMap);
                        Statistics.onEndSession(app);

                    }
                }
            });

            notifyView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The slide-in animation is played each time the view is attached, so every
                    // alert appears with it.
                    notifyView.startAnimation(AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.anim_enter_from_bottom));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
            // TYPE_PHONE makes the view a system overlay above the game. FLAG_NOT_TOUCH_MODAL lets
            // touches outside the view reach the game underneath.
            notifyLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            // The overlay is anchored to the bottom centre, which matches the enter-from-bottom
            // animation.
            notifyLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters from EventBus only when the object is finalized.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Schedules a once-a-day reminder alarm and, when woken by it, posts a notification suggesting a
 * boost of the first game in the boost list. Alarm times are derived from the current time and two
 * preferences, last_alarm_time and unresponse_alarm_count, which scheduleNextAlarm updates each
 * time it sets an alarm; once the count passes 5 no further alarm is computed. The alarm fires a
 * broadcast, and the service acts when a start intent carries wake_from_alarm set to "true";
 * ShowReminderEvent and ScheduleAlarmEvent trigger the same two paths through EventBus. A screen
 * on/off receiver lives for the lifetime of the service, and onDestroy starts the service again.
 */
package com.quick.gamebooster.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameBoostActivity;
import com.quick.gamebooster.broadcast.ScreenStatusReceiver;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.ScheduleAlarmEvent;
import com.quick.gamebooster.model2.ShowReminderEvent;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import thirdparty.gallery.StringUtils;

public class DailyMessageService extends Service {

    /**
     * Created with the service, registered in onCreate and unregistered in onDestroy.
     */
    private ScreenStatusReceiver screenReceiver = new ScreenStatusReceiver();

    @Override
    public void onCreate() {
        Logger.d("DailyMessageService", "oncreate");
        super.onCreate();
        // Each creation, including the restart from onDestroy, recomputes the alarm and may push
        // the count up.
        scheduleNextAlarm();

        // The guard keeps the same subscriber from being registered twice when the service is
        // recreated in one process.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        PackageUtil.sendBaseStatInfo(ApplicationEx.getInstance());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(90000);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command is inspected; intent may be null, which handleAlarmIntent tolerates.
        handleAlarmIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Month:day:hour:minute in the default time zone; callers split on ':' and read indices 0 to 3
     * as month, day, hour and minute.
     */
    static final DateFormat alarmTimeFormat = new SimpleDateFormat(
            "MM:dd:HH:mm");

    private static String formatAlarmTime(long millis) {
        // SimpleDateFormat is not thread-safe and this formatter is shared across the main thread
        // and EventBus async threads, so every use locks on it.
        synchronized (alarmTimeFormat) {
            return alarmTimeFormat.format(new Date(millis));
        }
    }

    /**
     * A result of 0 means no alarm. The broadcast uses a fixed action and request code 1 with
     * FLAG_UPDATE_CURRENT, so scheduling again replaces the pending alarm rather than adding one.
     */
    private void scheduleNextAlarm() {
        long alarmTime =  computeNextAlarmTime();
        if (alarmTime != 0) {
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.quick.booster.action.alarm");
            intent.putExtra("alarm_request_type", 1);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            SharedPreferences preference = ApplicationEx.getInstance().getGlobalSettingPreference();
            // The counter is bumped on every scheduled alarm; computeNextAlarmTime stops producing
            // alarms once it exceeds 5.
            int count = preference.getInt("unresponse_alarm_count", 0);
            preference.edit().putInt("unresponse_alarm_count", count + 1).commit();
            preference.edit().putLong("last_alarm_time", alarmTime).commit();
            Logger.d("DailyMessageService", "set alarm in: " + formatAlarmTime(alarmTime));
        }
    }
    /**
     * Shows the reminder when the service was woken by the alarm.
     */
    private void handleAlarmIntent(Intent intent) {
        String boolString = null;
        if(intent != null){
            boolString = intent.getStringExtra("wake_from_alarm");
        }

        // The extra is a String, and Boolean.valueOf is true only for "true" in any case, so any
        // other value or a missing extra shows nothing.
        if (!StringUtils.isEmpty(boolString) && Boolean.valueOf(boolString)){
                showBoostGameReminder();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowReminderEvent e) {
        showBoostGameReminder();
    }
    @SuppressWarnings("unused")
    public void onEventAsync(ScheduleAlarmEvent e) {
        scheduleNextAlarm();
    }


    private void showBoostGameReminder() {
        // Loads asynchronously; only the first game of the list is used, and an empty or null list
        // shows nothing.
        ApplicationEx.getInstance().boostDatabase.getBoostGameList(new OnItemsLoadedListener() {
            @Override
            public void onDataLoaded(ArrayList results) {
                if (results != null && !results.isEmpty()){
                    final String pkg = ((AppIconInfo) results.get(0)).packageName;
                    final String appName = AppManagerUtil.getNameByPackage(this, ApplicationEx.getInstance(), pkg);
                    // Without a package or a readable app name there is nothing to show, so no
                    // notification or statistics event is produced.
                    if (StringUtils.isEmpty(pkg) || StringUtils.isEmpty(appName)){
                        return;
                    }

                    Statistics.onStartSession(ApplicationEx.getInstance());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("时间", formatAlarmTime(System.currentTimeMillis()));
                    Statistics.logEvent("发送活跃提醒", map);
                    Statistics.onEndSession(ApplicationEx.getInstance());

                    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling and reposting id 1024 keeps at most one reminder of this kind on
                    // screen.
                    nm.cancel(1024);
                    Intent intent = new Intent(DailyMessageService.this, GameBoostActivity.class);
                    intent.putExtra("addinstalledgame", true);
                    intent.putExtra("alarm_for_boost_game", true);
                    intent.putExtra("PackageName", pkg);
                    // The request code comes from the truncated current time, so each reminder
                    // gets its own PendingIntent extras instead of updating an earlier one.
                    PendingIntent mainIntent = PendingIntent.getActivity(DailyMessageService.this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        // A non-bitmap icon or a null result throws inside the try, and the catch
                        // only logs, so the reminder is silently skipped.
                        BitmapDrawable bmp=    (BitmapDrawable) PackageUtil.getPackageIcon(DailyMessageService.this, pkg);
                        RemoteViews remoteViews = createNotificationViews(getString(R.string.notify_boost_game_ticker),Html.fromHtml(getString(R.string.notify_boost_game_title,appName)) , getString(R.string.boost_start),bmp.getBitmap());
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(DailyMessageService.this)
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle(getString(R.string.notify_boost_game_ticker))
                                .setAutoCancel(true)
                                .setContent(remoteViews)
                                .setContentIntent(mainIntent);

                        nm.notify(1024, builder.build());


                    } catch (Exception e) {
                        Logger.d("error", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
    final RemoteViews createNotificationViews(CharSequence ticker, CharSequence title,CharSequence action,Bitmap bm) {
        RemoteViews remoteViews;

        // Below API 21 a black layout is used, whose view ids differ from the other layout's, so
        // each branch must fill its own ids.
        if (Build.VERSION.SDK_INT < 21) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_warn_notification_black);
            remoteViews.setTextViewText(R.id.txt_warn_notification_title, ticker);
            remoteViews.setTextViewText(R.id.txt_warn_notification_content, title);
            remoteViews.setTextViewText(R.id.txt_warn_notification_button, action);
            remoteViews.setImageViewBitmap(R.id.largeIcon,bm);
        }else{
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_warn_notification);
            remoteViews.setTextViewText(R.id.txt_warn_notification_title1, ticker);
            remoteViews.setTextViewText(R.id.txt_warn_notification_content1, title);
            remoteViews.setTextViewText(R.id.txt_warn_notification_button1, action);
            remoteViews.setImageViewBitmap(R.id.largeIcon, bm);
        }



        return remoteViews;
    }

    /**
     * Computes the next reminder time, or 0 when no reminder should be scheduled.
     */
    private long computeNextAlarmTime() {
        long nextAlarm = 0;

        SharedPreferences preference = ApplicationEx.getInstance().getGlobalSettingPreference();
        long currentTime = System.currentTimeMillis();
        long lastAlarmTime = preference.getLong("last_alarm_time", 0);
        if( preference.getInt("unresponse_alarm_count", 0) > 5){
            return nextAlarm;
        }

        String lastAlarmFmt = formatAlarmTime(lastAlarmTime);
        String nowTimeFmt = formatAlarmTime(currentTime);

        String[] lastTokens = lastAlarmFmt.split(":");
        String[] nowTokens = nowTimeFmt.split(":");

        // Guards the index reads below; with the fixed pattern the split yields four tokens.
        if (nowTokens.length == 4){
            int nowhour = Integer.valueOf(nowTokens[2]);

            if(lastAlarmTime == 0){
                if(nowhour < 21){
                    nextAlarm = computeRetryTime(currentTime);
                }else{
                    nextAlarm = computeNextDayTime(currentTime);
                }
            }else{
                int lastMonth = Integer.valueOf(lastTokens[0]);
                int lastDay = Integer.valueOf(lastTokens[1]);
                int nowMonth = Integer.valueOf(nowTokens[0]);
                int nowDay = Integer.valueOf(nowTokens[1]);

                // The day is compared by month and day; a lower month after the last alarm is a
                // new year. On a later day, before 21:00 the alarm is today's retry time;
                // otherwise it is tomorrow's.
                if ( nowMonth > lastMonth || (nowMonth < lastMonth && currentTime > lastAlarmTime) || (nowMonth == lastMonth && nowDay > lastDay)){
                    if(nowhour < 21){
                        nextAlarm = computeRetryTime(currentTime);
                    }else{
                        nextAlarm = computeNextDayTime(currentTime);
                    }
                }else if (nowMonth == lastMonth && nowDay == lastDay){
                    if( currentTime > lastAlarmTime){
                        nextAlarm = computeNextDayTime(currentTime);
                    }

                }
            }
        }


        return nextAlarm;
    }

    /**
     * Targets 19:05 today plus 20 minutes per unanswered alarm, keeping the seconds of
     * currentTime. Example: 14:30 with a count of 2 gives +5 h, -30 min, +40 min and +5 min, i.e.
     * 19:45.
     */
    private long computeRetryTime( long currentTime) {
        long nextAlarm = 0;
        int unresponseCount = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("unresponse_alarm_count", 0);
        String nowTime = formatAlarmTime(currentTime);
        String[] nowTokens = nowTime.split(":");
        int nowHour = Integer.valueOf(nowTokens[2]);
        int nowMin = Integer.valueOf(nowTokens[3]);
        nextAlarm = currentTime + (19 - nowHour) * 3600000L - nowMin * 60000L + unresponseCount * 20 * 60L * 1000L + 5 * 60L * 1000L;

        // From 19:00 the target can already be past: at 20:10 with a count of 0 the formula gives
        // 19:05, so the alarm is pushed to 20:12.
        if (nowHour >= 19){
            nextAlarm = Math.max(currentTime + 2 * 60L * 1000L, nextAlarm);
        }

        return nextAlarm;
    }

    private long computeNextDayTime( long currentTime) {
        long nextAlarm = 0;
        String nowTime = formatAlarmTime(currentTime);
        String[] nowTokens = nowTime.split(":");
        int nowHour = Integer.valueOf(nowTokens[2]);
        int nowMin = Integer.valueOf(nowTokens[3]);
        // Lands on 20:00 the next day, up to leftover seconds: 22:15 plus 21 h is 19:15 tomorrow,
        // and plus 45 min is 20:00.
        nextAlarm = currentTime + (24 + 19 - nowHour) * 3600000L + (60 - nowMin) * 60000L;
        return nextAlarm;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        Logger.d("DailyMessageService", "onDestroy");
        super.onDestroy();

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        EventBus.getDefault().unregister(this);

        // Restarting from onDestroy re-runs onCreate, which re-registers the receiver and
        // reschedules the alarm.
        Intent intent = new Intent(this, DailyMessageService.class);
        startService(intent);
    }
}

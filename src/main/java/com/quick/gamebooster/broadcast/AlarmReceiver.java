/*
 * Handles alarm broadcasts by reading an integer request type from the "alarm_request_type" extra,
 * then making sure the services with launcher ids 2 and 3 are running, and then dispatching on the
 * type. Type 1 marks the service 2 start as alarm-triggered and may post a ShowReminderEvent on
 * the default EventBus. Types 4, 8 and 16 hand off to the AppLockManager and AppUsageTracker
 * singletons. Type 32 builds and shows a traffic report notification itself, and any other type
 * only does the service starts.
 */
package com.quick.gamebooster.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.NetworkMonitorActivity;
import com.quick.gamebooster.model2.ShowReminderEvent;
import com.quick.gamebooster.traffic.AppLockManager;
import com.quick.gamebooster.traffic.AppUsageTracker;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ServiceLauncher;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra reads as 0, which matches no case below, so only the two service starts
        // run.
        int alarmRequestType = intent.getIntExtra("alarm_request_type", 0);
        Logger.d("DailyMessageService", "receive alarm: " + alarmRequestType);

        // This extra data goes only to the start of service 2, and it stays empty unless the type
        // is 1.
        Map<String, String> executeData = new HashMap<>();
        if (1 == alarmRequestType) {
            executeData.put("wake_from_alarm", String.valueOf(true));
        }

        // The reminder is posted only when this call returns true, so for type 1 with a false
        // result no ShowReminderEvent is sent.
        if (ServiceLauncher.startServiceIfNeed(context, 2, executeData)) {
            if (1 == alarmRequestType) {
                EventBus.getDefault().post(new ShowReminderEvent());
            }
        }
        ServiceLauncher.startServiceIfNeed(context, 3, null);

        switch(alarmRequestType) {
            case 4: {
                // If the intent has no "package_name" extra, null is passed on as is.
                String pkg = intent.getStringExtra("package_name");
                AppLockManager.getInstance().postIllegalAccessNotification(pkg);
            } break;
            case 8:
                AppLockManager.getInstance().countdownAlarmFire();
                break;
            case 16:
                AppUsageTracker.instance(context).trySendGameReportNotification();
                break;
            case 32:
                // This runs before the getString calls below, so those strings resolve under
                // whatever locale this call applies.
                LocaleManager.updateLocaleIfNeed(context);
                Intent intent2 = new Intent(context, NetworkMonitorActivity.class);
                intent2.putExtra("parent_type", "from_notification");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon_system_bar)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.traffic_report_notify_content));

                // With request code 0 and no flags, an existing matching PendingIntent is reused
                // rather than replaced.
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent2, 0));

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = mBuilder.build();
                // The auto-cancel flag makes the notification disappear once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Id 8 is fixed, so a later type 32 alarm replaces this notification instead of
                // adding a second one.
                mNotificationManager.notify(8, notification);

                // A start and end session wrap the single analytics event, so the logging is done
                // within this call.
                Statistics.onStartSession(context);
                Statistics.logEvent("发送流量报告通知");
                Statistics.onEndSession(context);
                break;
            default:
                break;
        }
    }

}

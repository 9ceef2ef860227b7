/*
 * On any broadcast it receives, makes sure the services with launcher ids 2 and 3 are running with
 * no extra data, and then posts a ScheduleAlarmEvent on the default EventBus whatever the launcher
 * calls return.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.model2.ScheduleAlarmEvent;
import com.quick.gamebooster.util.ServiceLauncher;

import de.greenrobot.event.EventBus;

public class ScreenLockStatusChange  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceLauncher.startServiceIfNeed(context, 2, null);
        ServiceLauncher.startServiceIfNeed(context, 3, null);
        EventBus.getDefault().post(new ScheduleAlarmEvent());
    }
}

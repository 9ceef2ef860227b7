/*
 * Turns the integer "visible" extra into a HideConfig event on the default EventBus.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.model2.HideConfig;

import de.greenrobot.event.EventBus;

public class BoostedAppStatusChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any non-zero value, for example 1, gives setHide(true), while 0 or a missing extra gives
        // setHide(false).
        int visibility = intent.getIntExtra("visible", 0);
        EventBus.getDefault().post(new HideConfig().setHide(visibility != 0));
    }
}

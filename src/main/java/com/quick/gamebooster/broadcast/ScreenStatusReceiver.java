/*
 * Maps screen broadcasts to EventBus events: screen on posts a LockStartEvent and screen off posts
 * a ScreenOffEvent. Any other action is only logged.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.model2.LockStartEvent;
import com.quick.gamebooster.model2.ScreenOffEvent;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ScreenStatusChangeReceiver", "onreceive");
        String action = intent.getAction();
        // The constant comes first in the equals check, so a null action falls through both
        // branches instead of throwing.
        if ( Intent.ACTION_SCREEN_ON.equals(action) ) {
            EventBus.getDefault().post(new LockStartEvent());
        }else if ( Intent.ACTION_SCREEN_OFF.equals(action) ) {
            EventBus.getDefault().post(new ScreenOffEvent());
        }
    }
}

/*
 * Starts the app's background service on every broadcast routed here; the action and extras are
 * not checked, so each broadcast has the same effect.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.service.lionmobiService;

public class BootServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, lionmobiService.class));
    }
}

/*
 * Copies the "app_package_name" extra into the sPlaceholderLabel field of the application
 * singleton, which StartAppReceiver also reads and fills.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.ApplicationEx;

public class ForegroundAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra stores null, overwriting whatever value was there before.
        String packageName = intent.getStringExtra("app_package_name");
        ApplicationEx.getInstance().sPlaceholderLabel = packageName;
    }
}

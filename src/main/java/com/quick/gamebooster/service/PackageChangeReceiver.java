/*
 * Keeps the service's package-to-label cache in step with app installs and removals, and does
 * nothing until the service reports it is initialized.
 */
package com.quick.gamebooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quick.gamebooster.util.Logger;

class PackageChangeReceiver extends BroadcastReceiver {
    final lionmobiService service;
    PackageChangeReceiver(lionmobiService services) {
        this.service = services;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (service.initialized) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The data string has the form package:<name>, so index 1 after splitting on ':'
                // is the package name.
                String packageName = intent.getDataString().split(":")[1];
                service.settingsCache.remove(packageName);
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageName = intent.getDataString().split(":")[1];
                // add app to cache
                PackageManager pm = context.getPackageManager();
                // If the package cannot be found the label stays empty, and the empty label is
                // still cached under that package.
                String label = "";
                try {
                    label = pm.getApplicationLabel(
                            pm.getApplicationInfo(packageName,
                                    PackageManager.GET_META_DATA)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.d("error", e
                            .getStackTrace().toString());
                }
                service.settingsCache.put(packageName, label);
            }

        }
    }
}

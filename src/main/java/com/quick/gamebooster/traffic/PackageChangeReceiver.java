/*
 * Listens for package install and removal broadcasts and keeps the owning InstalledAppManager's
 * maps, PackageInfoCache and EventBus subscribers in step with them. Broadcasts are ignored until
 * the owner's initial load has set initialized, so they cannot race with loadAppList filling the
 * maps.
 */
package com.quick.gamebooster.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model2.NameHolder;
import com.quick.gamebooster.model2.StringField;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageInfoCache;

import de.greenrobot.event.EventBus;

class PackageChangeReceiver extends BroadcastReceiver {

    final InstalledAppManager owner;

    PackageChangeReceiver(InstalledAppManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.initialized) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The data string has the form "package:<name>", so the part after the colon is
                // the package name.
                String pkgName = intent.getDataString().split(":")[1];
                owner.appLabels.remove(pkgName);
                PackageInfoCache.getInstance().removePackageInfo(pkgName);
                StringField field = new StringField();
                field.value = pkgName;
                // Subscribers get a StringField holding the removed package name. The cached scan
                // item is dropped, so a replayed scan no longer shows it.
                EventBus.getDefault().post(field);
                if (owner.appItems != null) {
                    owner.appItems.remove(pkgName);
                }
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String pkgName = intent.getDataString().split(":")[1];
                NameHolder field = new NameHolder();
                field.name = pkgName;
                PackageInfoCache.getInstance().addPackageInfo(context, field.name);
                EventBus.getDefault().post(field);
                PackageManager pm = context.getPackageManager();
                try {
                    // This label is stored as returned and is not lowercased, unlike the labels
                    // written by loadAppList.
                    String appname = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA))
                            .toString();
                    owner.appLabels.put(pkgName, appname);
                    // The package is fetched with GET_SIGNATURES so that createAppItem's
                    // system-signature check can compare signatures.
                    PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    owner.packageInfos.put(pkgName, packageInfo);
                    if (owner.appItems != null) {
                        // The new item is cached only if the owner holds a result map, and it is
                        // not posted as a MessageHolder.
                        PackageItem appItem = owner.createAppItem(packageInfo);
                        appItem.packageName = pkgName;
                        owner.appItems.put(pkgName, appItem);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Reached when the package cannot be found by the time it is looked up. The
                    // name was already posted and cached, but the owner's maps stay unchanged.
                    Logger.logDebug("error", e.getStackTrace().toString());
                }
            }
        }
    }
}

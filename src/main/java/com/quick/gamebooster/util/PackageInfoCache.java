/*
 * Keeps one process-wide list of installed packages, loaded lazily from PackageManager and patched
 * with add and remove calls. getInstance must run first, because the other methods lock on the
 * instance it creates.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoCache {

    private static volatile PackageInfoCache instance = null;
    private ArrayList packageInfos;

    private PackageInfoCache(){
        packageInfos = new ArrayList();
    }

    public static PackageInfoCache getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (PackageInfoCache.class) {
                if (instance == null) {
                    instance = new PackageInfoCache();
                }
            }
        }
        return instance;
    }

    public List getPackageInfoList(Context context) {
        PackageManager sPackageManager = getPackageManager(context);
        // Locks on the singleton so loads, adds and removes never interleave; the list handed back
        // is a shallow ArrayList clone, so callers' changes to it leave the cache alone.
        synchronized (instance) {
            // Loads only while the list is empty, so a list left empty by two failed loads is
            // retried on the next call.
            if (packageInfos.size() <= 0) {
                try {
                    packageInfos.clear();
                    packageInfos.addAll(sPackageManager.getInstalledPackages(0));
                } catch (Exception e) {
                    Logger.logDebug("error",e.getStackTrace().toString());
                    try {
                        packageInfos.clear();
                        packageInfos.addAll(sPackageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            //返回一个拷贝
            return (List)packageInfos.clone();
        }


    }

    public boolean removePackageInfo(String pkgName) {
        synchronized (instance) {
            for(Object item: packageInfos) {
                if (((PackageInfo)item).packageName.equals(pkgName)) {
                    // Returning right after the removal keeps the for-each from advancing past a
                    // structural change, which would throw ConcurrentModificationException; only
                    // the first match is removed.
                    packageInfos.remove(item);
                    return true;
                }
            }
            return false;
        }
    }

    public boolean addPackageInfo(Context ctx, String pkgName) {
        synchronized (instance) {
            try {
                // An unknown name makes getPackageInfo throw, which ends in false; a found package
                // is appended even if the list already holds it.
                PackageInfo newPkgInfo = getPackageManager(ctx).getPackageInfo(pkgName, 0);
                if (newPkgInfo != null) {
                    packageInfos.add(newPkgInfo);
                    return true;
                }else {
                    return false;
                }
            } catch (Exception e) {
                Logger.logDebug("error",e.getStackTrace().toString());
                return false;
            }
        }
    }

    public PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }


}

package com.quick.gamebooster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.quick.gamebooster.service.AppLockService;
import com.quick.gamebooster.service.DailyMessageService;
import com.quick.gamebooster.service.lionmobiService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts one of this app's services by number unless an instance is already running in the app's
 * main process.
 */
public class ServiceLauncher {

    // Define a SparseArray to map service types to their class names
    private static SparseArray SERVICE_CLASS_NAMES =
            new SparseArray() {
                {
                    put(1, ".service.lionmobiService");
                    put(2, ".service.DailyMessageService");
                    put(3, ".service.AppLockService");
                }
            };

    // Method to start a service if it is not already running
    public static boolean startServiceIfNeed(Context context, int serviceType, Map extrals) {
        // Convenience overload that always starts the service when it is not running.
        return startServiceIfNeed(context, serviceType, extrals, true);
    }

    // Method to start a service if it is not already running
    public static boolean startServiceIfNeed(Context context, int serviceType, Map extras, boolean needToStart) {

        // The return value reports whether the service was already running, not whether a start
        // was requested.
        boolean isRunning = false;

        // Get the list of running services
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE removes the limit on how many running services are returned.
        List<ActivityManager.RunningServiceInfo> serviceList =
                manager.getRunningServices(Integer.MAX_VALUE);

        // Get the class name for the requested service type
        String className = (String) SERVICE_CLASS_NAMES.get(serviceType, "");

        // Check if the service is already running
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // Only services in the process named after the package count; services in other
            // processes of the app are not matched.
            if (info.process.equals(context.getPackageName())) {
                // getShortClassName gives classes under the package a leading dot, the form stored
                // in SERVICE_CLASS_NAMES. An unknown type maps to "" and matches nothing.
                if (info.service.getShortClassName().equals(className)) {
                    isRunning = true;
                    break;
                }
            }
        }

        // If the service is not running and we need to start it, create an Intent to start the service
        if (!isRunning && needToStart) {
            Intent intent = null;
            // A type other than 1, 2 or 3 leaves intent null, so nothing is started.
            switch (serviceType) {
                case 1:
                    intent = new Intent(context, lionmobiService.class);
                    break;
                case 2:
                    intent = new Intent(context, DailyMessageService.class);
                    break;
                case 3:
                    intent = new Intent(context, AppLockService.class);
                    break;
            }

            if (intent != null) {

                if (extras != null) {
                    Set<Map.Entry> set = extras.entrySet();
                    Iterator<Map.Entry> it = set.iterator();

                    while (it.hasNext()) {
                        Map.Entry en = it.next();
                        // Every key and value in extras must be a String; anything else throws
                        // ClassCastException here.
                        String key = (String) en.getKey();
                        String value = (String) en.getValue();
                        intent.putExtra(key, value);
                    }
                }

                context.startService(intent);
            }

        }

        return isRunning;
    }
}

package com.quick.gamebooster.util;

import android.app.ActivityManager;
import android.content.Context;

import com.quick.gamebooster.model.NamedCount;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's process table that ProcessUtil reads from the ps command: on the JVM ps lists the
 * host's processes, so here each row is a process the test serves through Robolectric's
 * ActivityManager, as name and pid.
 */
@Implements(ProcessUtil.class)
public class ShadowProcessUtil {

    @Implementation
    protected static List<NamedCount> getRunningAppList(boolean isSystemApp) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<NamedCount> rows = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            NamedCount row = new NamedCount();
            row.name = process.processName;
            row.count = process.pid;
            rows.add(row);
        }
        return rows;
    }
}

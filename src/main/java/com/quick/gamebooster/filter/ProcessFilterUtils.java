package com.quick.gamebooster.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Core system processes that the booster never lists, monitors or stops.
 */
public class ProcessFilterUtils {

    private static final String[] IGNORED_SYSTEM_PROCESSES = {
            "system", "android", "com.android.systemui", "com.android.phone", "com.android.smspush",
            "android.process.acore", "android.process.media"
    };

    /**
     * A new list on each call, so callers may change it.
     */
    public static List getIgnoreSysProcessList() {
        return new ArrayList(Arrays.asList(IGNORED_SYSTEM_PROCESSES));
    }
}

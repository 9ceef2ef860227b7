package com.quick.gamebooster.config;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast actions through which installed apps start themselves; util.AppManagerUtil lists the
 * receivers that answer them.
 */
public class AutoStartConfig {

    public static List getIntentList() {
        List actions = new ArrayList();
        actions.add(Intent.ACTION_BOOT_COMPLETED);
        actions.add(Intent.ACTION_USER_PRESENT);
        actions.add(Intent.ACTION_POWER_CONNECTED);
        actions.add(Intent.ACTION_POWER_DISCONNECTED);
        actions.add("android.net.conn.CONNECTIVITY_CHANGE");
        actions.add("android.net.wifi.STATE_CHANGE");
        return actions;
    }
}

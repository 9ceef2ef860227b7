package com.quick.gamebooster.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.quick.gamebooster.limit.BoostLimitHelper;
import com.quick.gamebooster.util.CommonUtil;

/**
 * Stored state of the rating prompt: whether it may show at all, when the clock for it started,
 * the day it was last deferred and the boosts counted since.
 */
public final class RateStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_store", Context.MODE_PRIVATE);
    }

    public static void setAgreeShowDialog(Context context, boolean agree) {
        prefs(context).edit().putBoolean("agree_show_dialog", agree).commit();
    }

    public static boolean getIsAgreeShowDialog(Context context) {
        return prefs(context).getBoolean("agree_show_dialog", true);
    }

    /**
     * The first read stores the current time, so the install age counts from the first check.
     */
    public static long getInstallDate(Context context) {
        if (!prefs(context).contains("install_date")) {
            setInstallDate(context);
        }
        return prefs(context).getLong("install_date", 0);
    }

    public static void setInstallDate(Context context) {
        prefs(context).edit().putLong("install_date", System.currentTimeMillis()).commit();
    }

    public static void setRemindInterval(Context context) {
        prefs(context).edit().putLong("remind_interval", System.currentTimeMillis()).commit();
    }

    public static void setRemindDay(Context context) {
        prefs(context).edit().putInt("remind_day", CommonUtil.getTodayDayInYear()).commit();
    }

    /**
     * The boosts counted by lionmobiService since the prompt was last deferred.
     */
    public static int getBoostTimes(Context context) {
        return BoostLimitHelper.getBoostTimes(context);
    }

    public static void setBoostTimes(Context context, int times) {
        BoostLimitHelper.setBoostTimes(context, times);
    }
}

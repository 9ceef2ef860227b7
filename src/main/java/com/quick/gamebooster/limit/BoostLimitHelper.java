package com.quick.gamebooster.limit;

import android.content.Context;
import android.content.SharedPreferences;

import com.quick.gamebooster.util.CommonUtil;

/**
 * The boost count that the rate dialog waits for, in the preference file "rate_store": key
 * "boost_times", and "remind_day", the day of the year on which the dialog was last put off.
 */
public class BoostLimitHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_store", Context.MODE_PRIVATE);
    }

    public static int getBoostTimes(Context context) {
        return prefs(context).getInt("boost_times", 0);
    }

    public static void setBoostTimes(Context context, int times) {
        prefs(context).edit().putInt("boost_times", times).commit();
    }

    /**
     * True once the day the dialog was put off has passed, so boosts on that same day don't
     * count; true as well when it was never put off.
     */
    public static boolean isOverData(Context context) {
        return prefs(context).getInt("remind_day", -1) != CommonUtil.getTodayDayInYear();
    }
}

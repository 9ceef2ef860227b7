/*
 * Calendar and duration helpers: a days-in-month lookup, a localised duration formatter and two
 * shared date formats.
 */
package com.quick.gamebooster.util;

import android.content.Context;

import com.quick.gamebooster.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
    /**
     * month is zero-based as in Calendar, so month 1 of a leap year gives 29. clear() removes the
     * current day and time, so only the year and month decide the result.
     */
    public static int getMonthDayNum(int year, int month) {
        Calendar calendarSrc = (Calendar) Calendar.getInstance().clone();
        calendarSrc.clear();
        calendarSrc.set(Calendar.YEAR, (int) year);
        calendarSrc.set(Calendar.MONTH, month);
        return calendarSrc.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * format: dd天hh小时mm分ss秒
     *
     * @param aTimeMs 时间基础数值,单位毫秒
     */
    public static String formatMsTime(Context context, long aTimeMs) {

        final long MS_DAY = 86400000;
        final long MS_HOUR = 3600000;
        final long MS_MIN = 60000;
        final long MS_SECOND = 1000;

        final long d, h, m, s, ms;

        // Each unit comes from what remains after the larger ones. For example, 3,723,000 ms gives
        // d 0, h 1, m 2 and s 3, which formats as 1 hour, 2 minutes and "03" seconds using the
        // localised unit strings.
        d = aTimeMs / MS_DAY;
        h = (aTimeMs - MS_DAY * d) / MS_HOUR;
        m = (aTimeMs - MS_DAY * d - MS_HOUR * h) / MS_MIN;
        s = (aTimeMs - MS_DAY * d - MS_HOUR * h - MS_MIN * m) / MS_SECOND;
        ms = aTimeMs - MS_DAY * d - MS_HOUR * h - MS_MIN * m - MS_SECOND * s;

        StringBuilder sb = new StringBuilder();

        // Zero days, hours or minutes are left out, while seconds are always shown and padded to
        // two digits.
        sb.append((d <= 0) ? "" : d + context.getResources().getString(R.string.time_day));
        sb.append((h <= 0) ? "" : h + context.getResources().getString(R.string.time_hour));
        sb.append((m <= 0) ? "" : m + context.getResources().getString(R.string.time_minute));
        sb.append((s < 10) ? "0" + s : "" + s);
        sb.append(context.getString(R.string.second));

        return sb.toString();
    }

    /**
     * Both formats use the default locale and the time zone that is the default when the class
     * loads.
     */
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
}

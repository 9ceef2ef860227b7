/*
 * Wraps android.util.Log behind one switch; debugEnabled is private and never assigned in this
 * class, so as written every method returns without logging.
 */
package com.quick.gamebooster.util;

import android.util.Log;

public class Logger {

    private static boolean debugEnabled = false;

    public static void d(String TAG, String msg) {

        if (!debugEnabled) {
            return;
        }

        Log.d(TAG, msg);
    }

    public static void e(String TAG, String msg) {

        if (!debugEnabled) {
            return;
        }

        Log.e(TAG, msg);
    }

    public static void i(String TAG, String msg) {

        if (!debugEnabled) {
            return;
        }

        Log.i(TAG, msg);
    }

    public static void logDebug(String TAG, String msg) {
        d(TAG, msg);
    }

    public static void logInfo(String TAG, String msg) {
        i(TAG, msg);
    }

    public static void logError(String TAG, String msg) {
        e(TAG, msg);
    }

    /**
     * Depth 2 skips getFileLineMethod and this method, so the prefix names the frame that called
     * error; the result is logged at debug level under tag "error".
     */
    public static void error(Exception e) {
        if (debugEnabled) {
            String logStr = TraceUtils.getFileLineMethod(2);
            logStr += e.getMessage();
            d("error", logStr);
        }
    }
}

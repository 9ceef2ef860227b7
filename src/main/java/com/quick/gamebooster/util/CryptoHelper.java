package com.quick.gamebooster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.telephony.TelephonyManager;

/**
 * Device identity and per-process memory for the reports and the boost screens. The IMEI text is
 * encrypted by data.AesCipher.
 */
public class CryptoHelper {

    /**
     * The device IMEI, or "" when there is no phone or the app may not read it (READ_PHONE_STATE,
     * and on Android 10 and above only privileged apps).
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
            return "";
        }
    }

    /**
     * Total PSS of the process in bytes, 0 when it cannot be read.
     */
    public static long getMemorySizebyPid(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        }
        return 0;
    }
}

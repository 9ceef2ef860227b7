package com.quick.gamebooster.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

import com.quick.gamebooster.ApplicationEx;

/**
 * Screen figures of the running device, read from the application's resources, and the device
 * names sent with reports.
 */
public class ScreenUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Current width in pixels, which follows the orientation.
     */
    public static int getScreenWidth() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isScreenLandscap() {
        return ApplicationEx.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int convertPixelToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets the activity window's brightness; lightness is on the system's 0 to 255 scale.
     */
    public static void setLightness(Activity activity, int lightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = lightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}

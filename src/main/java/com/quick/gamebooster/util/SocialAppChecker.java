/*
 * Reports whether any of three fixed social app packages is installed, checking each with
 * AppManagerUtil.isAppInstalled until one matches.
 */
package com.quick.gamebooster.util;

import com.quick.gamebooster.ApplicationEx;

public class SocialAppChecker {

    public static boolean isFacebookEnable() {
        ApplicationEx app = ApplicationEx.getInstance();
        return AppManagerUtil.isAppInstalled(app, "com.facebook.katana")
                || AppManagerUtil.isAppInstalled(app, "com.facebook.lite")
                || AppManagerUtil.isAppInstalled(app, "com.instagram.android");
    }
}

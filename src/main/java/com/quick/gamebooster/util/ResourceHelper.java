/*
 * Reads shared resources through the application singleton, so ApplicationEx.getInstance() must be
 * ready before this class is first used.
 */
package com.quick.gamebooster.util;

import android.graphics.drawable.Drawable;

import com.quick.gamebooster.ApplicationEx;

public class ResourceHelper {

    private static Drawable defaultIcon;

    static {
        defaultIcon = ApplicationEx.getInstance().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    public static int getColor(int colorResId) {
        return ApplicationEx.getInstance().getResources().getColor(colorResId);
    }
}

package com.quick.gamebooster.util;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.filter.ProcessFilterUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Built-in package sets of traffic.WhiteListManager. Each call returns a new set that the caller
 * may change.
 */
public class WhiteListConfig {

    /**
     * Packages never shown in the app lists: this app and the system itself.
     */
    public static Set getIgnore_NoShow_Pkg() {
        Set pkgs = new HashSet();
        pkgs.add(ApplicationEx.getInstance().getPackageName());
        pkgs.add("android");
        pkgs.add("com.android.systemui");
        return pkgs;
    }

    /**
     * System packages the device needs while a game runs: core system processes and the enabled
     * keyboards.
     */
    public static Set getIgnoreSysPkg(Context context) {
        Set pkgs = new HashSet(ProcessFilterUtils.getIgnoreSysProcessList());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            pkgs.add(info.getPackageName());
        }
        return pkgs;
    }
}

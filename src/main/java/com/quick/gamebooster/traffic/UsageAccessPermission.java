/*
 * Checks and requests this package's usage-stats app-op. isStatAccessPermissionAllow reads the op
 * mode through AppOpsManager and can also require that a top activity be readable.
 * requestStatAccessPermission runs that stricter check and, when it fails, opens the system
 * usage-access settings screen for a result.
 */
package com.quick.gamebooster.traffic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TraceUtils;

public class UsageAccessPermission {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isStatAccessPermissionAllow(Context context, boolean isCheckTopActivity) {
        boolean isAllow = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,info.uid, info.packageName);
            isAllow = (mode == AppOpsManager.MODE_ALLOWED);
            // With isCheckTopActivity set, an allowed mode counts only if a top activity name can
            // actually be read. An empty result turns the answer to false.
            if (isAllow && isCheckTopActivity) {
                String top = AppManagerUtil.getTopActivityWithoutCheckPermission(context);
                isAllow = !CommonUtil.isEmpty(top);
            }
        } catch (Exception ex) {
            // Any exception or error leaves isAllow at the value it had reached, false unless the
            // mode check already passed.
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + ex.getMessage());
        } catch (Throwable t) {
            // errors are ignored, the current result is returned
        }
        return isAllow;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestStatAccessPermission(Activity context) {
        // Returns true when access is already granted or the settings screen opened. It returns
        // false only when starting that screen threw, after a toast is shown. The caller's
        // onActivityResult receives request code 4096.
        boolean isRequest = true;
        if (!isStatAccessPermissionAllow(context, true)) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                context.startActivityForResult(intent, 4096);
            } catch (Exception ex) {
                Toast.makeText(ApplicationEx.getInstance(), ApplicationEx.getInstance().getString(R.string.system_activity_404_tips), Toast.LENGTH_LONG).show();
                isRequest = false;
            }
        }
        return isRequest;
    }
}

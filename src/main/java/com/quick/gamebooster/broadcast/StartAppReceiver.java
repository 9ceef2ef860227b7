/*
 * Handles window-change broadcasts that carry a package name. It updates two shared fields on the
 * application singleton and may post an auto-boost request. It always posts a NameFlag plus either
 * a WindowNameConfig or a WindowConfig on the default EventBus.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model2.StringHolderC;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.model2.WindowConfig;
import com.quick.gamebooster.model2.WindowNameConfig;
import com.quick.gamebooster.traffic.AppLockManager;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

public class StartAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        String lastBoostGame = intent.getStringExtra("lastBoostGame");
        // sPlaceholderText changes only when the extra is present, otherwise it keeps its previous
        // value.
        if (packageName != null)
            ApplicationEx.getInstance().sPlaceholderText = packageName;
        // lastBoostGame fills sPlaceholderLabel only while that field is empty, so a value already
        // set, for example by ForegroundAppReceiver, is kept.
        if (!StringUtils.isEmpty(lastBoostGame) && StringUtils.isEmpty(ApplicationEx.getInstance().sPlaceholderLabel)) {
            ApplicationEx.getInstance().sPlaceholderLabel = lastBoostGame;
        }

        boolean visible = intent.getBooleanExtra("visible", false);
        // The StringHolderC event is posted only when the app allows auto boost for this package,
        // statsHelper exists and is not working, and AppLockManager does not ignore the package.
        if (ApplicationEx.getInstance().canAutoBoost(packageName)) {
            if (ApplicationEx.getInstance().statsHelper != null
                    && !ApplicationEx.getInstance().statsHelper.isWorking()
                    && !AppLockManager.getInstance().shouldIgnoreAutoBoost(packageName))
                EventBus.getDefault().post(new StringHolderC(packageName));
        }

        Logger.d("windowchange", packageName + " "  + visible + " " + intent.getBooleanExtra("isHome", false));
        // This is posted on every broadcast, even when packageName is null.
        EventBus.getDefault().post(new NameFlag(packageName, visible));

        // A missing "visible" extra counts as false, so it takes the WindowConfig branch.
        if (visible) {
            EventBus.getDefault().post(new WindowNameConfig().setWindowName(packageName));
        } else {
            EventBus.getDefault().post(new WindowConfig().setWindowName(packageName));
        }
    }
}

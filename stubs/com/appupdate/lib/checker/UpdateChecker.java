// Stand-in for the app update SDK's checker (com.appupdate.lib.checker.UpdateChecker; the app also
// names it com.appupdate.lib.core.UpdateChecker and com.updater.sdk.core.UpdateChecker, and its
// callers pass one object between those names). No update server is rebuilt: the newest version
// known is the one installed, so the checker always answers that there is no newer version.
package com.appupdate.lib.checker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.util.Locale;

public class UpdateChecker {

    /** What the server tells of its newest version: where it is served and how it is described. */
    public static class UpdateInfo {
        private final boolean googlePlay;

        UpdateInfo(boolean googlePlay) {
            this.googlePlay = googlePlay;
        }

        public boolean isGooglePlay() {
            return googlePlay;
        }

        public String getTitle() {
            return null;
        }

        public String getDescription() {
            return null;
        }
    }

    private final Context context;
    private final UpdateInfo updateInfo;

    public UpdateChecker(Context context, SharedPreferences preferences, Handler handler, String channel,
            Locale locale) {
        this.context = context;
        this.updateInfo = new UpdateInfo(channel == null || "googleplay".equals(channel));
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean isUpdatable() {
        return false;
    }

    /** Opens the app's store page, where the update is served. */
    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Watches close-system-dialogs broadcasts and uses the "reason" extra to tell a home key press
 * from a recent-apps or assist press. Each of these posts a LongPressConfig event and logs action
 * 36, while other reasons and other actions do nothing. getHomeWatcherFilter supplies the filter
 * for registering this receiver.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quick.gamebooster.model2.LongPressConfig;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

public class SystemDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                // The home key posts LongPressConfig without calling setLongPress, whereas
                // recentapps and assist call setLongPress(true).
                EventBus.getDefault().post(new LongPressConfig());
                Statistics.logAction(36);
            } else if ("recentapps".equals(reason) || "assist".equals(reason)) {
                EventBus.getDefault().post(new LongPressConfig().setLongPress(true));
                Statistics.logAction(36);
            } else if ("lock".equals(reason)) {
                // nothing to do when the screen is locked
            }
        }
    }

    /**
     * The filter holds only the close-system-dialogs action, so a receiver registered with it gets
     * no other broadcasts.
     */
    public static IntentFilter getHomeWatcherFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }
}

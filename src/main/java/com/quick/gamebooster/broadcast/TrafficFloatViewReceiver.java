/*
 * Toggles the network traffic floating view when the status bar float view click action arrives.
 * It flips the "network_monitor_traffic_view" flag in the global setting preferences and posts a
 * hide or show event to match. It then posts FlagPair(true, true) and logs an analytics event
 * inside its own session.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model2.FlagPair;
import com.quick.gamebooster.model2.NetworkTrafficHideEvent;
import com.quick.gamebooster.model2.NetworkTrafficShowEvent;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.Logger;

import de.greenrobot.event.EventBus;

public class TrafficFloatViewReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("LionmobiServiceHelper","TrafficFloatViewReceiver");
        if(intent.getAction().equals("com.quick.booster.action.STATUS_BAR_FLOAT_VIEW_CLICK_ACTION")){
            // A missing flag reads as false, so the first click ever takes the show branch.
            if(ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("network_monitor_traffic_view",false)){
                // The flag is committed before the hide event is posted, so subscribers that read
                // the preference see the new value.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_monitor_traffic_view",false).commit();
                EventBus.getDefault().post(new NetworkTrafficHideEvent());

                EventBus.getDefault().post(new FlagPair(true,true));
                Statistics.onStartSession(ApplicationEx.getInstance());
                Statistics.logEvent("网络浮窗-关闭");
                Statistics.onEndSession(ApplicationEx.getInstance());
            }else {
                // Showing also sets "network_monitor_traffic_notifacation" to true, but hiding
                // never clears it, so it stays true after the first show.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_monitor_traffic_notifacation",true).commit();
                // A separate edit and commit is made here, so each key is written in its own
                // synchronous commit before the show event goes out.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_monitor_traffic_view", true).commit();
                EventBus.getDefault().post(new NetworkTrafficShowEvent());

                EventBus.getDefault().post(new FlagPair(true,true));
                Statistics.onStartSession(ApplicationEx.getInstance());
                Statistics.logEvent("网络浮窗-打开");
                Statistics.onEndSession(ApplicationEx.getInstance());
            }
        }
    }
}

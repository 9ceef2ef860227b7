/*
 * Manages a floating traffic-speed view through a lazily created singleton that subscribes to the
 * default EventBus. A show event adds the view, restoring any saved position, and starts
 * BandwidthManager monitoring. A hide event saves the view's position and orientation, then
 * removes it. TrafficStats2 events supply byte counts that are copied into rxSpeed and txSpeed on
 * the UI thread and rendered as text while the view is shown. setShowStust turns the stored
 * preference into the matching show or hide event.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.activity.LionNetworkSpeedActivity;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.NetworkTrafficHideEvent;
import com.quick.gamebooster.model2.NetworkTrafficShowEvent;
import com.quick.gamebooster.model2.TrafficStats2;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.view.TrafficFloatView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitorViewManager {

    /**
     * The single shared manager, created by initInstance and cleared by unregister.
     */
    private static NetworkMonitorViewManager instance = null;

    Context context;

    private TrafficFloatView controllerView;

    // Marks a position that has not been saved yet
    private final int noValue = -1;

    /**
     * Saved location of the view between a remove and the next add, with lastLandscape recording
     * the orientation at the time it was saved.
     */
    private int lastX = noValue, lastY = noValue;
    private boolean lastLandscape = false;

    /**
     * Guards add and remove against repeats. The UI runnable reads it, and being atomic makes its
     * latest value visible across threads.
     */
    AtomicBoolean viewShown = new AtomicBoolean();

    /**
     * Keeps only the application context so the manager holds no Activity; the isRegistered check
     * prevents subscribing the same object twice.
     */
    private NetworkMonitorViewManager(Context context){
        this.context = context.getApplicationContext();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The context is used only when no instance exists yet; later calls return the existing
     * manager and ignore the argument.
     */
    public static NetworkMonitorViewManager initInstance(Context context){
        if(instance != null){
            return instance;
        }
        instance=new NetworkMonitorViewManager(context);
        return instance;
    }

    /**
     * When the preference is on, clears the saved position through the manager held by
     * ApplicationEx before posting the show event. As a result, the view opens without
     * setStartPosition being called.
     */
    public void setShowStust(){
        if(getShowStust()){
            ApplicationEx.getInstance().networkMonitorViewManager.resetControllerPosition();
            EventBus.getDefault().post(new NetworkTrafficShowEvent());
        } else {
            EventBus.getDefault().post(new NetworkTrafficHideEvent());
        }
    }

    public boolean getShowStust(){
        // Key network_monitor_traffic_view, default false, so the view stays hidden until the
        // setting has been stored as true.
        return ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("network_monitor_traffic_view", false);
    }

    /**
     * Clears the singleton before unsubscribing, so the next initInstance builds and registers a
     * fresh manager.
     */
    public void unregister(){
        instance=null;
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Setting the noValue sentinel makes the next add treat the position as unsaved.
     */
    public void resetControllerPosition(){
        lastX = noValue;
        lastY = noValue;
        lastLandscape = false;
    }

    /**
     * Does nothing while already shown. Otherwise it creates the view if needed, places and shows
     * it, sets the click handler, marks it shown and starts monitoring.
     */
    public void addNetworkMonitorControllerView(){
        if(!viewShown.get()) {
            if(controllerView == null) {
                controllerView = new TrafficFloatView(context);
            }

            // Both coordinates must be saved for the restore to happen: with lastX 120 and lastY
            // -1, the view keeps its default start.
            if(lastY != noValue && lastX != noValue)
                controllerView.setStartPosition(lastX, lastY, lastLandscape);

            controllerView.show();
            controllerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LionNetworkSpeedActivity.class);
                    // The flag is required because the activity is started from an application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("parent_type", "from_float_bubble");
                    context.startActivity(intent);
                }
            });
            viewShown.set(true);

            // Monitoring is started on each hidden-to-shown transition.
            BandwidthManager.instance().startMonitor();
        }
    }

    /**
     * Saves the view's last location and orientation, then hides it and drops the reference, so
     * the next add creates a new view at the saved place.
     */
    public void removeNetworkMonitorControllerView(){
        if(viewShown.get()){
            // These reads must come before hide and the null assignment, or the position would be
            // lost.
            lastX = controllerView.getLastLocationX();
            lastY = controllerView.getLastLocationY();
            lastLandscape = controllerView.isLandscape();

            Logger.logDebug("InNetworkMonitorViewManager", "removeNetworkMonitorControllerView: " + lastX + " " + lastY + " " + lastLandscape);
            controllerView.hide();
            controllerView = null;
            viewShown.set(false);
        }
    }


    /**
     * EventBus calls this on the main thread for each posted show event.
     */
    public void onEventMainThread(NetworkTrafficShowEvent event) {
        addNetworkMonitorControllerView();
    }

    public void onEventMainThread(final NetworkTrafficHideEvent event) {
        removeNetworkMonitorControllerView();
    }

    /**
     * Returns early when hidden, then posts to the UI thread and checks viewShown again. A hide
     * event can run between the two checks and null controllerView, and the second check stops
     * updateSpeedText from using it.
     */
    public void onEventMainThread(final TrafficStats2 stats) {
        if(!viewShown.get()){
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The counts are stored even if the view was hidden meanwhile, so the values stay
                // current for the next text update.
                txSpeed = stats.txBytes;
                rxSpeed = stats.rxBytes;

                if(!viewShown.get()) {
                    return;
                }

                updateSpeedText();
            }
        });
    }

    /**
     * Formats both counts with speedToStringCeil, sent first then received; controllerView must be
     * non-null, which the viewShown checks before each call ensure.
     */
    final void updateSpeedText() {
        controllerView.setText(SpeedFormatter.speedToStringCeil(txSpeed), SpeedFormatter.speedToStringCeil(rxSpeed));
    }

    /**
     * Hold the byte counts from the latest TrafficStats2 and are written only on the UI thread.
     */
    long rxSpeed;
    long txSpeed;
}

/*
 * Shows live network speed per app. onCreate sets up the list, loads an ad, registers with
 * EventBus and starts BandwidthManager's monitor. Each TrafficStats2 event arrives on the main
 * thread, rebuilds the shared apps list, re-sorts it and updates the speed labels. onDestroy
 * unregisters, so events stop reaching the closed screen.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.model2.TrafficStats2;
import com.quick.gamebooster.traffic.BandwidthManager;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.view.dialog.ActionButtonListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Realtime network speed: the device's down and up speed and the apps using the network, fastest
 * first, from BandwidthManager's samples. An app's info dialog offers to stop every app listed,
 * which LionNetworkSpeedBoostActivity does.
 */
public class LionNetworkSpeedActivity extends BaseActivity implements ActionButtonListener {
    /**
     * The adapter reads this same list, so it must only change on the main thread, followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<AppStat> apps = new ArrayList<AppStat>();
    private NetSpeedAdapter adapter;
    private AdController adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NetSpeedAdapter(this, this, apps);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        adLoader = new AdController(this, new NetSpeedAdListener(this, findViewById(R.id.ad_layout),
                "YOUR_FACEBOOK_PLACEMENT_ID", "", "实时网速页广告位", false));
        adLoader.refreshAD();
        EventBus.getDefault().register(this);
        BandwidthManager.instance().startMonitor();
    }

    /**
     * Each event replaces the whole list, so rows for apps that stopped using the network
     * disappear on the next sample.
     */
    public void onEventMainThread(TrafficStats2 stats) {
        apps.clear();
        for (Object item : stats.items) {
            AppStat stat = (AppStat) item;
            // Only apps with some traffic are kept; a foreground and background total of zero
            // drops the app.
            if (stat.foreground + stat.background > 0) {
                apps.add(stat);
            }
        }
        Collections.sort(apps, new Comparator<AppStat>() {
            @Override
            public int compare(AppStat a, AppStat b) {
                // The arguments are reversed for a descending order: a total of 5 against a total
                // of 4 puts the 5 first.
                return Long.compare(b.foreground + b.background, a.foreground + a.background);
            }
        });
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tv_down_speed)).setText(SpeedFormatter.speedToString(stats.rxBytes));
        ((TextView) findViewById(R.id.tv_up_speed)).setText(SpeedFormatter.speedToString(stats.txBytes));
    }

    /**
     * The info dialog's stop button: every app listed goes to the stop screen, its speed as size.
     */
    @Override
    public void onActionButtonClick() {
        ArrayList<TrafficRecord> records = new ArrayList<TrafficRecord>();
        for (AppStat stat : apps) {
            TrafficRecord record = new TrafficRecord();
            record.name = stat.packageName;
            // The combined speed is carried in the start field, since TrafficRecord is what the
            // stop screen takes.
            record.start = stat.foreground + stat.background;
            records.add(record);
        }
        Intent intent = new Intent(this, LionNetworkSpeedBoostActivity.class);
        intent.putExtra("intent_data", records);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction keeps the bus from delivering events to an activity
        // whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Lists apps the user can add to the boost list. onCreate wires the list to the adapter over the
 * shared items list, then loads apps on a TaskExecutor worker and hands the result back to the UI
 * thread, where items is replaced and the loading view is hidden. addGame is what a row calls to
 * add an app; it posts an event rather than writing the list itself.
 */
package com.quick.gamebooster.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model2.NameFlagB;
import com.quick.gamebooster.traffic.BoostDataManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the installed apps that can be started and are not on the boost list yet, by name; the
 * row's button puts the app on the boost list.
 */
public class GameBoostListActivity extends BaseActivity {
    /**
     * Shared with the adapter, which reads it for its rows. It is only changed on the UI thread,
     * inside the posted runnable.
     */
    private final ArrayList items = new ArrayList();
    private GameBoostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_list);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new GameBoostAdapter(this, this, listView, items);
        listView.setAdapter(adapter);
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it queries the package manager for every
                // installed app and loads each label.
                final ArrayList apps = loadApps();
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding replaces the rows instead of appending, so a
                        // second load would not show duplicates.
                        items.clear();
                        items.addAll(apps);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList loadApps() {
        PackageManager pm = getPackageManager();
        ArrayList apps = new ArrayList();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // An app is skipped if it is a system app, is this app itself, has no launcher entry
            // to start it, or is already a boost game.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(getPackageName())
                    || pm.getLaunchIntentForPackage(info.packageName) == null
                    || BoostDataManager.getInstance().isBoostGame(info.packageName)) {
                continue;
            }
            PackageItem item = new PackageItem();
            item.pkgName = info.packageName;
            item.packageName = info.packageName;
            item.name = info.loadLabel(pm).toString();
            apps.add(item);
        }
        // Sorted before returning, so the UI thread only copies the finished order.
        Collections.sort(apps, new GameBoostComparator(this));
        return apps;
    }

    /**
     * The false flag travels with the package name in the event; the subscriber decides what to do
     * with it.
     */
    void addGame(PackageItem pkg) {
        EventBus.getDefault().post(new NameFlagB(pkg.getPkgName(), false));
    }
}

/*
 * Screen for adding apps to the ignore list. onCreate reuses the ignore-list layout, hides its add
 * button and intro, and points the title button at WhiteListViewActivity. The apps are loaded on a
 * TaskExecutor worker, then handed to the UI thread as selectedList. Every change in the search
 * box runs showApps, which rebuilds appList from selectedList and refreshes the adapter.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppInfo;
import com.quick.gamebooster.traffic.WhiteListManager;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.PackageInfoCache;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.view.SearchView;
import com.quick.gamebooster.view.TextChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed apps that are not on the ignore list yet; the row's button adds one. The
 * search box narrows appList, the rows shown, out of selectedList, all the apps that can be added.
 */
public class WhiteListAddActivity extends BaseActivity {
    /**
     * Rows currently shown. It is rebuilt from selectedList on every search, so items must not be
     * added to it directly.
     */
    ArrayList appList = new ArrayList();
    /**
     * Every app that can be added, set once when loading ends. It is the source that each filter
     * reads.
     */
    ArrayList selectedList = new ArrayList();
    WhiteListAddAdapter adapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.view_ignore_list);
        findViewById(R.id.add_whitelist).setVisibility(View.GONE);
        // The title's right button shows the ignore list itself.
        findViewById(R.id.img_right_titile).setBackgroundResource(R.drawable.ic_menu);
        findViewById(R.id.img_right_titile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WhiteListAddActivity.this, WhiteListViewActivity.class));
            }
        });
        findViewById(R.id.txtIntro).setVisibility(View.GONE);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new WhiteListAddAdapter(this, this);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Filtering runs on each keystroke, so the list always matches the current key.
        searchView.setSearchViewListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showApps();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // Loaded off the UI thread because it loads a label for every package.
                final ArrayList apps = loadApps();
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // selectedList is replaced before showApps runs, so the first filter uses
                        // both the loaded apps and any key typed while loading.
                        selectedList.clear();
                        selectedList.addAll(apps);
                        showApps();
                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList loadApps() {
        // Apps already ignored, or in WhiteListViewActivity's protected set, are left out, so the
        // list offers only apps that can still be added.
        List ignored = WhiteListManager.getInstance(this).getCurwhiteList();
        PackageManager pm = getPackageManager();
        ArrayList apps = new ArrayList();
        for (Object item : PackageInfoCache.getInstance().getPackageInfoList(this)) {
            PackageInfo info = (PackageInfo) item;
            if (ignored.contains(info.packageName) || WhiteListViewActivity.protectedPackages.contains(info.packageName)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setPkgName(info.packageName);
            app.setAppLable(info.applicationInfo.loadLabel(pm).toString());
            app.setVersionName(info.versionName);
            apps.add(app);
        }
        // Sorted once here; showApps keeps that order because it copies matches in sequence.
        Collections.sort(apps, new WhiteListAddComparator(this));
        return apps;
    }

    @SuppressWarnings("unchecked")
    private void showApps() {
        // An empty key shows every app. Otherwise the match is a case-insensitive substring of the
        // label: a label of "Chess Master" with the key "MAS" is kept.
        String key = searchView.getSearchKey();
        appList.clear();
        for (Object item : selectedList) {
            AppInfo app = (AppInfo) item;
            if (CommonUtil.isEmpty(key) || app.getAppLable().toLowerCase().contains(key.toLowerCase())) {
                appList.add(app);
            }
        }
        // Called after appList is rebuilt, since the adapter reads that list.
        adapter.notifyDataSetChanged();
    }

    /**
     * The icon is looked up through PackageUtil, with this activity as the context.
     */
    Drawable getPackageIcon(String packageName) {
        return PackageUtil.getPackageIcon(this, packageName);
    }
}

/*
 * Shows installed, launchable, non-system apps in two lists: recommended (apps the game checks
 * recognise) and other apps. Each row can have its lock toggled, but only once a password exists
 * and usage access is granted. On start, a log-in or set-password view may be shown first, and
 * loading waits until it is hidden. Loading posts a scan request, and scanned apps arrive one at a
 * time as MessageHolder events. They are buffered, sorted into the two lists in batches, and
 * filtered by the search box. pendingApp carries the app whose toggle is waiting for a password to
 * be set or for permission to return.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.LockMode;
import com.quick.gamebooster.lock.LockStore;
import com.quick.gamebooster.lock.PasswordLockController;
import com.quick.gamebooster.lock.PasswordViewHideListener;
import com.quick.gamebooster.model.AppTraffic;
import com.quick.gamebooster.model.AppType;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.CountdownChangedEvent;
import com.quick.gamebooster.model2.IllegalAccessEvent;
import com.quick.gamebooster.model2.MessageHolder;
import com.quick.gamebooster.model2.ScanFinishEvent;
import com.quick.gamebooster.model2.ScanRequestEvent;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.traffic.UsageAccessPermission;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.view.ListViewForScrollView;
import com.quick.gamebooster.view.dialog.ConfirmDialog;
import com.quick.gamebooster.view.dialog.ConfirmListener;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChildLockerActivity extends BaseActivity implements PasswordViewHideListener {

    /**
     * AQuery helper that finds views by id; its clicked(this, "name") calls look up handler
     * methods by name, so onBack and onMenuClicked must keep their names and View parameter.
     */
    private com.androidquery.AQuery finder;

    private EditText searchInput;
    private PasswordLockController passwordManager;
    /**
     * App whose lock toggle is waiting; onActivityResult or onPasswordViewHide toggles it and sets
     * it back to null.
     */
    PackageItem pendingApp;
    /**
     * Set once loadAppData has reset the lists and posted the scan request; it stops a second scan
     * and keeps search typing from refreshing lists before then.
     */
    boolean dataLoaded = false;

    /**
     * Every accepted scan result in arrival order, whether or not it has been classified yet.
     */
    private List<PackageItem> scannedApps;
    List<PackageItem> recommendedApps;
    List<PackageItem> otherApps;
    ChildLockerAdapter recommendAdapter;
    ChildLockerAdapter otherAdapter;
    private ListViewForScrollView recommendListView;
    private ListViewForScrollView otherAppsListView;
    private ChildLockerComparator comparator;

    /**
     * Accepted apps not yet moved into recommendedApps or otherApps; classifyScannedApps empties
     * it.
     */
    private List<PackageItem> scanBuffer = new ArrayList<PackageItem>();
    /**
     * Package names already accepted, so a repeated scan result for the same package is ignored.
     */
    Set<String> scannedPackages = new HashSet<String>();

    /**
     * Guards illegalAccessInfos and accessTimeMap, which loadAppData fills on the main thread and
     * onEventAsync fills on a background thread.
     */
    private Object lock = new Object();
    private List<AppTraffic> illegalAccessInfos;
    /**
     * Per app name, the largest bytes value seen in the illegal access records; buildAccessTimeMap
     * only adds or raises entries and never removes them.
     */
    HashMap<String,Long> accessTimeMap = new HashMap<String, Long>();

    /**
     * Counts toward the batch size of five in onEventMainThread(MessageHolder);
     * classifyScannedApps resets it to zero.
     */
    private int pendingCount = 0;           //还没有添加到app列表的元素个数
    final static DateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Current query, lowercased; an empty string turns filtering off.
     */
    String searchText = "";

    List lockedApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_locker);

        finder = new com.androidquery.AQuery(this);
        app = ApplicationEx.getInstance();
        scannedApps = new ArrayList<PackageItem>();
        recommendedApps = new ArrayList<PackageItem>();
        otherApps = new ArrayList<PackageItem>();

        comparator = new ChildLockerComparator(this);

        // Registration is checked first because greenrobot EventBus throws if the same subscriber
        // registers twice.
        if ( !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();
        // true means a password view is now on screen; loading then waits for onPasswordViewHide,
        // which calls loadAppData.
        if (!verifyPasswordOnStart()) {
            loadAppData();
        }
    }

    @Override
    public void onBackPressed() {
        // While a password change is in progress, Back closes the password view and the screen
        // stays open.
        if (passwordManager != null && passwordManager.currentMode() == LockMode.CHANGE_PASSWORD) {
            passwordManager.hidePasswordView();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Goes on only if usage access is now allowed and an app was left waiting by
            // showUsageAccessGuide.
            if (4096 == requestCode) {
                if (!UsageAccessPermission.isStatAccessPermissionAllow(this, false)
                        || pendingApp == null) {
                    return;
                }

                Statistics.logEvent("儿童锁-授权成功");
                // With a password stored, the waiting app is toggled now. Without one, the
                // set-password view opens and pendingApp is kept so that onPasswordViewHide
                // toggles it later.
                if (PasswordLockController.isPasswordStored(this)) {
                    // The adapter's items may be a filtered copy, so an app missing from the
                    // recommended items is toggled through the other adapter.
                    if (recommendAdapter.items.contains(pendingApp)) {
                        recommendAdapter.toggleLock(pendingApp);
                    }
                    else {
                        otherAdapter.toggleLock(pendingApp);
                    }
                    pendingApp = null;
                }
                else {
                    showSetPasswordView();
                }

                EventBus.getDefault().post(new CountdownChangedEvent());
            }
            else if (ChildLockerMenuActivity.CHANGE_PASSWORD_REQUEST_CODE == requestCode
                    && ChildLockerMenuActivity.CHANG_PASSWORD_RESULT_OK == resultCode) {
                //重新设置密码
                passwordManager = new PasswordLockController(this, this);
                passwordManager.showPasswordView(LockMode.CHANGE_PASSWORD);
            }
        } catch (Exception e) {
            Logger.d("error", TraceUtils.getFileLineMethod() + e.getMessage());
        }
    }

    private void showSetPasswordView() {
        passwordManager.showPasswordView(LockMode.SET_PASSWORD);
    }

    /**
     * Tapping outside the search box drops its focus.
     */
    public void onContainerClicked(View v) {
        searchInput.clearFocus();
    }

    /**
     * The first Back tap only leaves the search box if it has focus; a second tap closes the
     * screen.
     */
    public void onBack(View v) {
        if (searchInput.isFocused()) {
            searchInput.clearFocus();
        }
        else {
            finish();
        }
    }

    public void onMenuClicked(View v) {
        Intent intent = new Intent(this, ChildLockerMenuActivity.class);
        // The menu's result may ask for a password change, which onActivityResult handles.
        startActivityForResult(intent, ChildLockerMenuActivity.CHANGE_PASSWORD_REQUEST_CODE);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////   Helper Functions
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void initViews() {
        //搜索框
        searchInput = (EditText) findViewById(R.id.et_app_filter);
        //recommend list
        recommendListView = (ListViewForScrollView) findViewById(R.id.recomendgamelist);
        otherAppsListView = (ListViewForScrollView) findViewById(R.id.otherappsList);

        //recomendView list
        recommendAdapter = new ChildLockerAdapter(this,this,recommendListView,recommendedApps);
        recommendListView.setAdapter(recommendAdapter);
        //其余应用List
        otherAdapter = new ChildLockerAdapter(this,this,otherAppsListView,otherApps);
        otherAppsListView.setAdapter(otherAdapter);

        //显示输入密码对话框
        passwordManager = new PasswordLockController(this, this);
        ((com.androidquery.AQuery) finder.id(R.id.ll_back)).clicked(this, "onBack");

        ((com.androidquery.AQuery) finder.id(R.id.txt_title)).text(R.string.child_protect);

        ((com.androidquery.AQuery) finder.id(R.id.img_right_titile)).background(R.drawable.child_locker_menu);
        ((com.androidquery.AQuery) finder.id(R.id.img_right_titile)).clicked(this, "onMenuClicked");

        // Filtering happens on each keystroke in onTextChanged; the other two callbacks do
        // nothing.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a query is active, filterByText hands the adapters new lists, so apps
                // classified later show up only after the next text change. An empty query gives
                // the adapters the backing lists again.
                searchText = (s + "").toLowerCase();
                recommendAdapter.items = filterByText(recommendedApps);
                otherAdapter.items = filterByText(otherApps);
                // Before loading there is nothing to show, so only the adapter items are replaced.
                if (dataLoaded) {
                    refreshLists();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * When a password exists, the result is whatever the log-in view reports. Otherwise the
     * set-password view is shown only on KitKat or later with usage access allowed, and the method
     * returns false when it is not shown.
     */
    private boolean verifyPasswordOnStart() {
        boolean shown = true;
        //显示密码校验View
        if (PasswordLockController.isPasswordStored(this)) {
            shown = passwordManager.showPasswordView(LockMode.LOG_IN);
        }
        else {
            //第一次设置密码时需要check是否已经授权了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && UsageAccessPermission.isStatAccessPermissionAllow(this, true)) {
                passwordManager.showPasswordView(LockMode.SET_PASSWORD);
            }
            else {
                shown = false;
            }
        }
        return shown;
    }

    /**
     * Case-insensitive substring match on the app name; for example, query "ss c" keeps "Chess
     * Club". An empty query returns the same list instance, not a copy.
     */
    private List<PackageItem> filterByText(List<PackageItem> list) {
        if (!CommonUtil.isEmpty(searchText)) {
            List<PackageItem> temp = new ArrayList<PackageItem>();
            Iterator<PackageItem> it = list.iterator();
            while(it.hasNext()) {
                PackageItem item = it.next();
                if (item.getName().toLowerCase().contains(searchText)) {
                    temp.add(item);
                }
            }
            list = temp;
        }
        return list;
    }

    /**
     * Returns true when a lock toggle for pkg may go ahead. Below Lollipop it needs a stored
     * password; from Lollipop on it needs usage access. Each failing path shows a view to fix it
     * and returns false.
     */
    boolean checkPermission(final PackageItem pkg) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!PasswordLockController.isPasswordStored(this)) {
                showSetPasswordView();
                // Remembered so the toggle can finish once the password view hides.
                pendingApp = pkg;
                return false;
            }
        }
        else if (!UsageAccessPermission.isStatAccessPermissionAllow(this, true)) {
            showUsageAccessGuide(pkg);
            return false;
        }
        return true;
    }

    /**
     * On OK, the usage access settings request is made. Only if that call returns true is pkg
     * remembered and an AccessibilityGrantedEvent posted on the UI thread after 500 ms.
     */
    private void showUsageAccessGuide(final PackageItem pkg) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setContent(getResources().getString(R.string.usage_access_priority_guide));
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onOK() {
                if (!isFinishing() && UsageAccessPermission.requestStatAccessPermission(ChildLockerActivity.this)) {
                    pendingApp = pkg;

                    TaskExecutor.scheduleTaskOnUiThread(500L, new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new AccessibilityGrantedEvent());
                        }
                    });
                }
                Statistics.logEvent("儿童锁-弹出授权");
            }

            @Override
            public void onCancel() {
            }
        });
        // Showing a dialog on a finishing activity can fail with a window error, so it is skipped.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////   Load Data
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 复位数据，申请扫描
     */
    private void loadAppData() {
        // The menu icon and countdown refresh appear only once a password exists, since the menu
        // works on the password and lock settings.
        if (PasswordLockController.isPasswordStored(this)) {
            ((com.androidquery.AQuery)finder.id(R.id.img_right_titile)).visible();
            EventBus.getDefault().post(new CountdownChangedEvent());
        }

        ////如果是第一次启动
        if (!dataLoaded) {
            //请求数据
            EventBus.getDefault().post(new ScanRequestEvent());
            scannedApps.clear();
            scannedPackages.clear();
            recommendedApps.clear();
            otherApps.clear();
            lockedApps = LockStore.getInstance()
                    .getLockedAppList();

            // onEventAsync may rebuild the same map on another thread at the same time.
            synchronized(lock) {
                illegalAccessInfos = LockStore.getInstance().getIllegalAccessInfoList();
                buildAccessTimeMap();
            }
            // Later calls, such as each onPasswordViewHide, skip the reset and scan.
            dataLoaded = true;
        }
    }

    /**
     * Hides an empty section; otherwise it sorts the adapter's items in place with the comparator
     * and shows the count. pendingCount is then set to whatever is still in scanBuffer, which is
     * zero right after classifyScannedApps.
     */
    final void refreshLists() {
        if (recommendAdapter.items.size() == 0) {
            ((com.androidquery.AQuery)finder.id(R.id.recommendgames)).gone();
        }
        else {
            ((com.androidquery.AQuery) finder.id(R.id.recommendgames)).visible();
            Collections.sort(recommendAdapter.items, comparator);

            ((com.androidquery.AQuery)finder.id(R.id.tv_recommendgamescount)).text(recommendAdapter.items.size() + "");
        }
        recommendAdapter.notifyDataSetChanged();


        if (otherAdapter.items.size() == 0) {
            ((com.androidquery.AQuery)finder.id(R.id.otherapps)).gone();
        }
        else {
            ((com.androidquery.AQuery) finder.id(R.id.otherapps)).visible();
            Collections.sort(otherAdapter.items, comparator);
            ((com.androidquery.AQuery)finder.id(R.id.tv_otherAppCount)).text(otherAdapter.items.size() + "");
        }
        otherAdapter.notifyDataSetChanged();

        //加载完了，全部数据加载到list中了
        pendingCount = scanBuffer.size();
    }



    /**
     * Keeps the maximum per name: records (A,3), (A,7), (A,5) leave A mapped to 7.
     */
    private void buildAccessTimeMap() {
        Iterator<AppTraffic> it = illegalAccessInfos.iterator();
        while(it.hasNext()) {
            AppTraffic info = it.next();
            if (accessTimeMap.containsKey(info.name)) {
                long length = accessTimeMap.get(info.name);
                if (info.bytes > length) {
                    accessTimeMap.put(info.name, info.bytes);
                }
            }
            else {
                accessTimeMap.put(info.name, info.bytes);
            }
        }
    }

    /**
     * EventBus runs this on a background thread, so reloading from LockStore does not block the
     * UI.
     */
    public void onEventAsync(IllegalAccessEvent msg) {
        synchronized(lock) {
            illegalAccessInfos = LockStore.getInstance().getIllegalAccessInfoList();
            buildAccessTimeMap();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////   Events
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onEventMainThread(final MessageHolder data) {
        try {
            PackageItem pkg = data.getMessage();
            if (pkg != null &&  pkg.getType() != AppType.SYSTEM
                    && getPackageManager().getLaunchIntentForPackage(pkg.packageName) !=  null && !scannedPackages.contains(pkg.getPackageName())) {
                //先暂存到buffer中，攒够5个再分类刷新
                scanBuffer.add(pkg);
                pendingCount++;
                Logger.d("GameBoostListActivity", "OnScanDataA received");
                scannedApps.add(pkg);
                scannedPackages.add(pkg.getPackageName());

                //隐藏loading
                ((com.androidquery.AQuery) finder.id(R.id.tv_loadingProcessView)).gone();

                // Apps are classified and redrawn five at a time. With 12 apps, this happens at
                // the 5th and 10th, and the last 2 wait for ScanFinishEvent.
                if (pendingCount >= 5) {
                    classifyScannedApps();
                    //全部展示到界面上
                    refreshLists();
                }
            }
        }
        catch(Exception e) {
            Logger.d("error", e.getStackTrace().toString());
        }
    }

    /**
     * An app goes to recommendedApps if any one of the three game checks matches its package name;
     * otherwise it goes to otherApps.
     */
    private void classifyScannedApps() {
        for (int i = 0; i < scanBuffer.size(); i++) {
            PackageItem pkg = scanBuffer.get(i);
            if (!ApplicationEx.getInstance().boostDatabase.isGameWithPrefix(pkg.packageName)
                    && !ApplicationEx.getInstance().boostDatabase.isGameLocal(pkg.packageName)
                    && !BoostDataManager.getInstance().isBoostGame(pkg.packageName)) {
                otherApps.add(pkg);
            }
            else {
                recommendedApps.add(pkg);
            }
        }
        scanBuffer.clear();
        pendingCount = 0;
    }

    /**
     * Flushes the last partial batch, then scrolls to the top so the lists start from their first
     * rows.
     */
    public void onEventMainThread(final ScanFinishEvent data) {
        Logger.d("GameBoostListActivity", "OnScanFinishA received");
        if (pendingCount > 0) {
            classifyScannedApps();

            //全部展示到界面上
            refreshLists();
        }

        //滚动回顶部
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);

        scrollView.smoothScrollTo(0, 0);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////   Interface
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPasswordViewHide() {
        ((com.androidquery.AQuery)finder.id(R.id.img_right_titile)).visible();
        loadAppData();

        if (pendingApp != null && PasswordLockController.isPasswordStored(this)) {
            if (recommendAdapter.items.contains(pendingApp)) {
                recommendAdapter.toggleLock(pendingApp);
            }
            else {
                otherAdapter.toggleLock(pendingApp);
            }
            pendingApp = null;
        }
    }


}

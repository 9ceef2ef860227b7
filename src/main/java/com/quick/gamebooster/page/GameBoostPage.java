/*
 * Main game-boost screen: a grid of the user's boost games, network speed readouts, a product card
 * and an ad slot, with taps routed to other activities. The constructor registers the page on the
 * event bus. doInit builds the views, binds clicks, loads the games and creates the AdController,
 * then sets pageReady so later cache-change events reload the list. The list and mode fields are
 * package-visible and shared with BoostGameAdapter and GameBoostNativeAd. setMode switches between
 * NORMAL and EDIT and redraws the grid. Starting a game either shows a one-time power boost guide
 * or posts a NamedFlag for the package.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.ChildLockerActivity;
import com.quick.gamebooster.activity.GameBoostListActivity;
import com.quick.gamebooster.activity.GameProtectSettingActivity;
import com.quick.gamebooster.activity.GoldenballsAdActivity;
import com.quick.gamebooster.activity.PowerBoostActivity;
import com.quick.gamebooster.activity.SettingActivity;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.model2.NamedFlag;
import com.quick.gamebooster.model2.SettingItem;
import com.quick.gamebooster.model2.SettingKey;
import com.quick.gamebooster.model2.BoostCacheChangedEvent;
import com.quick.gamebooster.model2.ProtectSettings;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.TrafficStats2;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.SpeedFormatter;
import com.quick.gamebooster.view.MyGridView;
import com.quick.gamebooster.view.ProcessCleanDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GameBoostPage extends Page {

    private com.androidquery.AQuery query;
    private MyGridView boostGameGrid;
    /**
     * Package of the game most recently passed to startGame.
     */
    String currentGamePackage = "";
    BoostGameAdapter boostGameAdapter;
    AdController adLoader;
    /**
     * Raw list of AppIconInfo entries backing the grid; it is changed in place so the adapter
     * always sees the same instance.
     */
    List boostGameList = new ArrayList();

    ListMode mode = ListMode.NORMAL;
    /**
     * Computed in refreshPowerBoostEntry and read by onProductionClick to choose what the product
     * card does.
     */
    private boolean powerBoostNeeded = false;

    /**
     * Picked once in initRootView and reused whenever the card falls back to the power clean text,
     * so the number shown stays stable.
     */
    private int powerCleanValue = 0;
    boolean adRefreshRequested = false;
    /**
     * Stays false until doInit finishes, so cache-change events that arrive earlier do not touch
     * the adapter before it exists.
     */
    private boolean pageReady = false;


    public void onEventMainThread(BoostCacheChangedEvent e) {
        if (pageReady)
            loadBoostGames();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave EDIT mode; otherwise false lets the caller handle it.
        boolean r = false;
        if (ListMode.EDIT == mode) {
            setMode(ListMode.NORMAL);
            r = true;
        }

        return r;

    }

    @Override
    public void refreshAD() {
        // No ad refresh while the list is empty; loadBoostGames calls this after every load, so
        // the ad appears once games exist.
        if (adLoader != null && boostGameList.size() > 0) {
            adLoader.refreshAD();
        }
    }

    LinearLayout layoutNetworkEntry;

    private TextView downloadSpeedView;
    private TextView uploadSpeedView;

    public void onEventMainThread(SettingItem i) {
        if (SettingKey.SETTING_POWER_BOOST == i.setting) {
            refreshPowerBoostEntry();
        }
    }

    @Override
    protected void doInit() {
        initRootView();
        bindClicks();
        loadBoostGames();
        // The AdController is created after loadBoostGames, and refreshAD checks adLoader for
        // null, so a load that completes first simply skips the ad.
        adLoader = new AdController(activity,
                new GameBoostNativeAd(this, this.getView(), "YOUR_FB_PLACEMENT_ID", "", "主页广告位",
                        false));
        // 300000 ms, meaning automatic ad refreshes five minutes apart.
        adLoader.setRefreshInterval(300000L);
        pageReady = true;
    }

    @Override
    protected void onShown() {
        super.onShown();
    }


    public GameBoostPage(Activity activity, int rootViewLayoutId) {
        super(activity, rootViewLayoutId);

        // The registration check keeps a second construction path from registering the same page
        // twice on the bus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public List<AppIconInfo> getBoostGameList() {
        // Returns a copy, so callers cannot change the list backing the grid.
        return new ArrayList(boostGameList);
    }

    @Override
    protected void finalize() throws Throwable {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.finalize();
    }

    private void initRootView() {
        query = new com.androidquery.AQuery(getView());

        boostGameGrid = (MyGridView) findViewById(R.id.boost_games);
        boostGameAdapter = new BoostGameAdapter(this);
        boostGameGrid.setAdapter(boostGameAdapter);

        layoutNetworkEntry = (LinearLayout) getView().findViewById(R.id.layout_network_entry);
        uploadSpeedView = (TextView) findViewById(R.id.tv_network_up);
        downloadSpeedView = (TextView) findViewById(R.id.tv_network_down);
        //默认显示 100 到 300 之间的随机数
        powerCleanValue = new Random().nextInt(300) % 201 + 100;
        ((TextView) findViewById(R.id.txtPowerClean)).setText(Html.fromHtml(activity.getString(R.string.powerclean_intro, powerCleanValue)));
        // Speeds show zero until the first TrafficStats2 event arrives.
        updateSpeed(0l, 0l);
        refreshPowerBoostEntry();
    }

    private void bindClicks() {
        // AQuery finds each handler by name through reflection, so these methods must stay public,
        // take a View, and keep names matching these strings.
        query.id(R.id.pnlAddGame).clicked(this, "onAddGame");
        query.id(R.id.layout_child_protect).clicked(this, "onChildLockerClick");
        query.id(R.id.cardproduct).clicked(this, "onProductionClick");
        query.id(R.id.cardAd).clicked(this, "onRecommendAdClick");
        query.id(R.id.layout_game_protect_mode).clicked(this, "onGameProtectModeClicked");
        // A tap on empty grid space leaves EDIT mode and is consumed; in NORMAL mode it is passed
        // on.
        boostGameGrid.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                if (mode == ListMode.EDIT) {
                    setMode(ListMode.NORMAL);
                    return true;
                }
                return false;
            }
        });

        layoutNetworkEntry.setOnClickListener(new GameBoostNetworkSpeedClickListener(this));

    }

    private void loadBoostGames() {
        BoostDataManager.getInstance().getBoostGameList(new OnItemsLoadedListener() {
            @Override
            public void onDataLoaded(ArrayList boostGameList) {
                // The list is cleared and refilled in place rather than replaced, keeping the
                // instance the adapter reads.
                GameBoostPage.this.boostGameList.clear();
                GameBoostPage.this.boostGameList.addAll(boostGameList);
                boostGameAdapter.notifyDataSetChanged();
                refreshAD();
            }
        });
    }


    public void onEventMainThread(TrafficStats2 trafficStats2) {
        // Readouts update only while the page is visible; events arriving while hidden are
        // dropped.
        if (visible)
            updateSpeed(trafficStats2.rxBytes, trafficStats2.txBytes);
    }

    public void onEventMainThread(ProtectSettings settings) {

        if (settings.isSomethingEnabled()) {

        }
    }


    private void updateSpeed(long down, long up) {
        if (downloadSpeedView == null || downloadSpeedView == null) {
            return;
        }
        uploadSpeedView.setText(SpeedFormatter.speedToStringForColor(up, R.color.text_content_color));
        downloadSpeedView.setText(SpeedFormatter.speedToStringForColor(down, R.color.text_content_color));
    }

    private void refreshPowerBoostEntry() {
        // The card promotes power boost when the device supports it but the feature is not fully
        // on. For example, with support present and the service enabled but the app flag off, it
        // is still needed.
        powerBoostNeeded = PowerBoostActivity.isSupport()
                && !(PowerAccessibilityService.isEnabled(activity) && ApplicationEx.getInstance().powerBoostEnabled);
        if (powerBoostNeeded) {
            query.id(R.id.ic_product).image(R.drawable.app_icon_small);
            query.id(R.id.production_title).text(R.string.power_boost);
            query.id(R.id.txtPowerClean).text(R.string.power_boost_notification);
        } else {
            query.id(R.id.ic_product).image(R.drawable.ic_powerclean);
            query.id(R.id.production_title).text(R.string.powerclean_title);
            // Restores the power clean intro using the same stored random value.
            query.id(R.id.txtPowerClean).text(Html.fromHtml(activity.getString(R.string.powerclean_intro, powerCleanValue)));
        }
    }


    public void onChildLockerClick(View view) {
        activity.startActivity(new Intent(activity, ChildLockerActivity.class));
    }


    public void onRecommendAdClick(View view) {
        Intent intent = new Intent(activity, GoldenballsAdActivity.class);
        intent.putExtra("transparent", false);
        intent.putExtra("life_proverb", true);
        activity.startActivity(intent);
        Statistics.logEvent("今日推荐");
    }

    public void onGameProtectModeClicked(View view) {
        activity.startActivity(new Intent(activity, GameProtectSettingActivity.class));
    }

    public void onProductionClick(View view) {
        // The card's action follows the powerBoostNeeded value from the last
        // refreshPowerBoostEntry call.
        if (powerBoostNeeded) {
            Statistics.logAction(16);
            Intent i = new Intent(activity, SettingActivity.class);
            i.putExtra("auto_run_power_boost_guide", true);
            activity.startActivity(i);
            Statistics.logEvent("点击强力加速的引导条");
        } else {
            Statistics.logEvent("Power Clean被点击");
            // An installed cleaner app is launched directly; otherwise its store listing is
            // opened.
            if (ApplicationEx.getInstance().getInstallAppMap().containsKey("com.lionmobi.powerclean")) {
                Intent
                        LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.lionmobi.powerclean");
                activity.startActivity(LaunchIntent);
            } else {
                // Tries the market scheme first; if no app can handle it,
                // ActivityNotFoundException leads to the web store page.
                try {
                    Uri uri = Uri.parse("market://details?id=com.lionmobi.powerclean&referrer=channel%3Dgamebooster%26sub_ch%3Djunk_clean");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lionmobi.powerclean&referrer=channel%3Dgamebooster%26sub_ch%3Djunk_clean");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }

        }
    }




    /**
     * 将要启动的游戏
     */


    public void startGame(String pkg) {
        // Records the package, then either shows the power boost guide or posts a NamedFlag to
        // start boosting that game.
        Statistics.logEvent("游戏加速-启动游戏");
        this.currentGamePackage = pkg;

        // The guide is shown only when power boost is supported, the first boost is not pending,
        // the guide was never shown and the accessibility service is off. Its flag is saved to
        // preferences so it is not shown again after a restart.
        if (PowerBoostActivity.isSupport() && !ApplicationEx.getInstance().firstBoostPending
                && !ApplicationEx.getInstance().powerBoostGuideShown && !PowerAccessibilityService.isEnabled(activity)) {

            showPowerBoostGuide();
            ApplicationEx.getInstance().powerBoostGuideShown = true;
            ApplicationEx.getInstance().getGlobalSettingPreference()
                    .edit().putBoolean("power_boost_guide_happened", true).commit();
        } else {
            EventBus.getDefault().post(new NamedFlag(pkg, false));
            // The first regular start clears firstBoostPending and saves it, so the guide can
            // appear on a later start.
            if (ApplicationEx.getInstance().firstBoostPending) {
                ApplicationEx.getInstance().firstBoostPending = false;
                ApplicationEx.getInstance().getGlobalSettingPreference()
                        .edit().putBoolean("first_boost_happend", true).commit();
            }
        }
        // Runs on both paths, whether the guide was shown or the boost posted.
        ApplicationEx.getInstance().powerBoostController.setBoostToBackground(true);

    }

    private void showPowerBoostGuide() {
        Statistics.logEvent("提示用户尝试强力加速功能");
        ProcessCleanDialog dlg = new ProcessCleanDialog(activity);
        dlg.setCancelable(false);
        dlg.setListener(new ProcessCleanDialog.EventListener() {
            @Override
            public void onDone() {
                // When the dialog finishes, a NamedFlag with a null package is posted.
                EventBus.getDefault().post(new NamedFlag(null, false));
            }

            @Override
            public void onRequestUseAccessibility(boolean manual) {
                PowerAccessibilityService.enableAccessibility(manual);
            }
        });
        // The dialog is shown, and the action logged, only while the activity is not finishing, so
        // no window is added to a closing activity.
        if (!activity.isFinishing()) {
            Statistics.logAction(17);
            dlg.show();
        }
    }

    final void setMode(ListMode m) {
        if (mode != m) {
            mode = m;
            // The adapter reads mode on every bind to toggle the delete icon and action label, so
            // a redraw is needed only when the mode actually changes.
            boostGameAdapter.notifyDataSetChanged();
        }
    }

    public void onAddGame(View view) {

        // Any EDIT state is cleared before leaving for the game list screen.
        setMode(ListMode.NORMAL);

        Statistics.logAction(10);

        ApplicationEx.getInstance().getGlobalSettingPreference()
                .edit()
                .putBoolean("addgameclicked", true)
                .commit();

        Intent intent = new Intent(activity, GameBoostListActivity.class);
        activity.startActivity(intent);
        // The scanned game count is reported only once, and the saved flag keeps it from being
        // reported again after a restart.
        if (!ApplicationEx.getInstance().firstScanReported) {
            HashMap m = new HashMap();
            m.put("游戏数",
                    "" + (boostGameList != null ? boostGameList.size() : 0));
            Statistics.logEvent("首次安装扫描的游戏数", m);
            ApplicationEx.getInstance().firstScanReported = true;
            ApplicationEx.getInstance().getGlobalSettingPreference()
                    .edit().putBoolean("first_scan_result_reported", true)
                    .commit();
        }
    }



}

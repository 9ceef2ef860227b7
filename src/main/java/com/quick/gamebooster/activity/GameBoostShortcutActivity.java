/*
 * Runs a dialog-themed shortcut screen that shows available memory with an animated clean, a
 * device temperature refreshed every two seconds, and a grid of games to boost. A clean starts
 * when the screen is created, at most once more per day through autoCleanDaily, or from a tap
 * limited to one per two minutes. startCleanAnimation plays the button animation; its end calls
 * computeCleanPercent, which counts a percentage up every 20 ms until it passes the share of free
 * memory and then calls showResidueText. A background force-stop check in loadForceStopList shares
 * the flags hasForceStopApps and cleanPending with that counter, so whichever finishes last shows
 * the residue text. EventBus handlers reload the game list, cap the temperature and stop the
 * animation.
 */
package com.quick.gamebooster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.callback.ClickListener;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model2.BoostCacheChangedEvent;
import com.quick.gamebooster.model2.CleanRequestEvent;
import com.quick.gamebooster.model2.DailyUsageEvent;
import com.quick.gamebooster.model2.IdHolder;
import com.quick.gamebooster.model2.NameDefault;
import com.quick.gamebooster.model2.NamedFlag;
import com.quick.gamebooster.model2.SkipConfig;
import com.quick.gamebooster.model2.WindowConfig;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.traffic.BoostDataManager;
import com.quick.gamebooster.traffic.InstalledAppManager;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.BoostAppStore;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ThermalHelper;
import com.quick.gamebooster.view.CleanDialogListener;
import com.quick.gamebooster.view.MyGridView;
import com.quick.gamebooster.view.ProcessCleanDialog;
import com.quick.gamebooster.view.TouchBlankListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameBoostShortcutActivity extends BaseActivity {

    private ApplicationEx app;
    private MyGridView gameGrid;
    /**
     * Replaced as a whole by the loadBoostGames callback, never edited in place.
     */
    List<AppIconInfo> gameList;
    /**
     * EDIT is entered by a long press on the grid; a touch on a blank part of the grid, Back, or
     * Add Game returns to NORMAL.
     */
    EditMode mode = EditMode.NORMAL;
    /**
     * Kept so that both buttons of the power-boost guide dialog can carry on with the same game.
     */
    String selectedGame = "";
    private boolean isBoosting = false;
    ShortcutGridAdapter gameAdapter = new ShortcutGridAdapter(this);
    private Runnable temperatureTask;
    private AdController adController;
    /**
     * Memory baseline taken when a clean starts; the NameDefault handler measures the released
     * memory against it.
     */
    private long availMemBefore;
    /**
     * Starts at 0, so the first tap always passes the two-minute check.
     */
    private long lastCleanTime;
    /**
     * Cycles 1, 2, 0 with each animation start.
     */
    private int cleanCount = 0;

    AQuery viewFinder;

    private boolean needRefresh = false;

    private long cleanStartTime;

    Animation cleanAnim;

    long maxTemperature;
    /**
     * Static, so other code can see it: true from onCreate until a pause that ends in finishing.
     */
    public static boolean isActive = false;

    private int progressStart = 0;

    /**
     * Percentage at which the counter stops; set from available memory divided by total memory.
     */
    int targetPercent = 0;

    /**
     * Incremented on the scheduler thread by progressTask.
     */
    int progress = 0;

    AtomicBoolean hasForceStopApps = new AtomicBoolean();
    /**
     * True until the counter passes targetPercent; the background force-stop check reads it to
     * decide whether to refresh the text itself.
     */
    AtomicBoolean cleanPending = new AtomicBoolean();
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_game_boost_shortcut);
        setTheme(R.style.ShortcutDialog);
        // Must run before initViews, because initViews uses viewFinder (through resetCleanText)
        // and the ad controller created here.
        applyLanguageSetting();
        initViews();
        // Depends on gameGrid, which initViews assigns.
        bindClickListeners();
        EventBus.getDefault().register(this);
        // Runs after the clean that initViews already started, so on the first open of a day two
        // cleans are started back to back.
        autoCleanDaily();

        isActive = true;
    }

    private void applyLanguageSetting() {
        app = ApplicationEx.getInstance();
        gameList = new ArrayList<>();
        viewFinder = new AQuery(this);
        adController = new AdController(this, new DefaultAdHost(getWindow().getDecorView(), "YOUR_AD_PLACEMENT_ID", "", "快捷菜单广告位", true));

        hasForceStopApps.set(false);
        // Set before the background check starts, so that check cannot show the residue text while
        // the counter is still running.
        cleanPending.set(true);
        loadForceStopList();

        loadBoostGames();
    }

    private void loadForceStopList(){
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; if the counter has already finished, only the UI part is
                // posted back.
                hasForceStopApps.set(!InstalledAppManager.getForceStopList(GameBoostShortcutActivity.this, false).isEmpty());
                if (!cleanPending.get()) {
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResidueText();
                        }
                    });
                }
            }
        });
    }

    private void updateAvailMemory(boolean isCleaned) {
        // Also resets the baseline as a side effect of every text update.
        availMemBefore = BoostAppStore.available();
        String availFmt = Formatter.formatFileSize(this, BoostAppStore.available());
        // The cleaned variant adds a space between the label and the size; the other variant joins
        // them directly.
        String availSpace = isCleaned ? getString(R.string.shortcut_title_clean_avail_increase) + " " + availFmt : getString(R.string.shortcut_title_clean_avail_mem) + availFmt;
        viewFinder.id(R.id.shortcut_clean_title_first).text(availSpace);
    }

    private void computeCleanPercent() {
        progressStart = 1;
        long total = BoostAppStore.total();
        long avail = BoostAppStore.available();
        // Integer division, e.g. total 4,000 MB and available 1,500 MB gives 37; a zero total or a
        // zero result falls back to 43.
        long percent = total != 0 ? avail * 100 / total : 43;
        percent = percent != 0 ? percent : 43;

        targetPercent = (int) percent;
        // The counter then shows 1 through targetPercent.
        startProgressTask();
    }

    private void resetCleanText() {
        updateAvailMemory(false);
        viewFinder.id(R.id.shortcut_clean_text).visibility(View.GONE);
    }

    /**
     * Called from the clean animation's onAnimationEnd.
     */
    final void onAnimationFinished() {
        availMemBefore = BoostAppStore.available();
        computeCleanPercent();
    }

    final void showResidueText() {
        updateAvailMemory(true);

        if (hasForceStopApps.get()) {
            viewFinder.id(R.id.shortcut_clean_text).visibility(View.VISIBLE);

            final SpannableStringBuilder string = new SpannableStringBuilder();
            // Tapping the link opens PowerBoostCommonActivity with boost_type 2 under request code
            // 12345, which onActivityResult matches.
            SpannableString clickLink = CommonUtil.createSpannable(this, getResources().getString(R.string.shortcut_title_clean_power_clean), 0, -1, R.color.btn_green, 33, new ClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(GameBoostShortcutActivity.this, PowerBoostCommonActivity.class);
                    intent.putExtra("boost_type", 2);
                    startActivityForResult(intent, 12345);
                }
            });

            string.append(getString(R.string.shortcut_title_clean_stubborn_residues)).append(" ").append(clickLink);
            viewFinder.id(R.id.shortcut_clean_text).text(string);
            ((TextView) findViewById(TextView.class, R.id.shortcut_clean_text)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewFinder.id(R.id.shortcut_clean_text).visibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345) {
            Logger.d("shortcut", "onActivityResult");
            // Set only for the request started from the residue link.
            needRefresh = true;
        }
    }

    private void autoCleanDaily() {
        int dayInYear = CommonUtil.getTodayDayInYear();
        SharedPreferences sharedPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
        // Stores the day-in-year, so the clean runs when the stored value differs from today's;
        // default 0 when never stored.
        if(sharedPreferences.getInt("shortcut_clean_day", 0) != dayInYear) {
            Logger.d("shortcut", "auto clean now.");
            startCleaning();
            sharedPreferences.edit().putInt("shortcut_clean_day", dayInYear).commit();
        }
    }

    private void startCleaning() {
        long total = BoostAppStore.total();
        long available = BoostAppStore.available();
        long percent = total != 0 ? available * 100 / total : 43;
        percent = percent != 0 ? percent : 43;
        // Lowers the shown value by a random 0 to 50 percent and truncates, e.g. 40 becomes a
        // whole number from 20 to 40.
        percent = (long) (percent - percent * (Math.random() * 0.5));
        viewFinder.id(R.id.shortcut_clean_percent).text("" + percent);
        viewFinder.id(R.id.shortcut_clean_text).text(R.string.shortcut_title_clean_start);

        TaskExecutor.runOnUiThread(new Runnable() {
            public void run() {
                startCleanAnimation();
            }
        });
    }

    private void startProgressTask() {
        // Resets the counter so each clean counts up again from progressStart.
        progress = progressStart;
        // Fires every 20 ms from now; a target of 37 takes about 38 ticks, roughly 760 ms.
        TaskExecutor.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 20, progressTask);
    }

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The incremented value is copied into a final local, so the UI runnable shows this
            // tick's value even if later ticks change progress.
            final int current = ++progress;
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first tick past the target stops the schedule, so the last number shown
                    // equals targetPercent.
                    if (current > targetPercent) {
                        TaskExecutor.removeScheduledTask(progressTask);
                        cleanPending.set(false);
                        showResidueText();
                    } else {
                        viewFinder.id(R.id.shortcut_clean_percent).text(String.valueOf(current));
                    }
                }
            });
        }
    };

    final void startCleanAnimation() {
        // Posted before the animation starts and before the memory baseline is taken.
        EventBus.getDefault().post(new SkipConfig());
        cleanAnim = AnimationUtils.loadAnimation(this, R.anim.shortcut_clean_button_anim);
        cleanAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                Logger.d("shortcut", "onAnimationStart");
            }

            public void onAnimationEnd(Animation animation) {
                Logger.d("shortcut", "onAnimationEnd");
                onAnimationFinished();
            }

            public void onAnimationRepeat(Animation animation) {
                Logger.d("shortcut", "onAnimationRepeat");
            }
        });
        findViewById(R.id.shortcut_clean_anim_view).startAnimation(cleanAnim);
        // The baseline is taken after the animation starts, so the NameDefault handler compares
        // against memory at clean start.
        cleanStartTime = System.currentTimeMillis();
        availMemBefore = BoostAppStore.available();
        cleanCount = (++cleanCount) % 3;
        Logger.d("shortcut", "avail before: " + availMemBefore + ", cleanCount: " + cleanCount);
    }

    public void onClean(View view) {
        Logger.d("shortcut", "onClean");
        // 2 × 60 × 1000 = 120,000 ms; only taps set lastCleanTime, so automatic cleans never start
        // this window.
        if (System.currentTimeMillis() - lastCleanTime < 2 * 60 * 1000) {
            Toast.makeText(this, getString(R.string.shortcut_clean_reject_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        lastCleanTime = System.currentTimeMillis();
        Statistics.logEvent("快捷菜单-点击清理按钮");
        startCleaning();
    }

    public void onTitle(View view) {
    }

    public void onEventMainThread(NameDefault event) {
        long availMemAfter = BoostAppStore.available();

        // available memory dropped: pretend up to 50 MB were released
        if (availMemAfter < availMemBefore) {
            // Moves the baseline below the current value, so the logged release is between 0 and
            // 50 MB.
            availMemBefore = availMemAfter - (long) ((50 * 1024 * 1024) * (1 - Math.random()));
        }

        Logger.d("shortcut", "finish memory clean, mem:" + availMemAfter + ", release: " + (availMemAfter - availMemBefore));

        // After a one-second delay, cancelling ends the animation and fires onAnimationEnd, which
        // starts the percentage counter.
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                cleanAnim.cancel();
                findViewById(R.id.shortcut_clean_anim_view).clearAnimation();
            }
        });
    }

    public void onEventMainThread(CleanRequestEvent event) {
        loadForceStopList();
    }


    public void onEventMainThread(IdHolder idHolder) {
        // Used as an upper cap for the shown temperature; 0 or less means no cap.
        maxTemperature = idHolder.id;
    }
    private void bindClickListeners(){
        // AQuery binds these by method name, so onAddGame, onFinish, onCoolDownClick, onTitle and
        // onClean must stay public with a single View parameter.
        viewFinder.id(R.id.pnlAddGame).clicked(this, "onAddGame");
        viewFinder.id(R.id.gameboost_root).clicked(this, "onFinish");
        viewFinder.id(R.id.layout_cool_down).clicked(this, "onCoolDownClick");
        viewFinder.id(R.id.shortcut_title_layout).clicked(this, "onTitle");
        viewFinder.id(R.id.shortcut_clean_layout).clicked(this, "onClean");
        gameGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // Returning true consumes the long press, so no click follows it.
                setMode(EditMode.EDIT);
                return true;
            }
        });
        gameGrid.setOnTouchBlankPositionListener(new TouchBlankListener() {
            @Override
            public void onTouchBlank(MotionEvent motionEvent) {
                if (mode == EditMode.EDIT) {
                    setMode(EditMode.NORMAL);
                }
            }
        });
    }
    public void onCoolDownClick(View view){
        startActivity(new Intent(this, CoolDeviceResultActivity.class));
    }

    public void onEventMainThread(BoostCacheChangedEvent event) {
        loadBoostGames();
    }

    public void onAddGame(View view) {
        // Leaves edit mode before opening the game list, and stores that Add Game was tapped.
        setMode(EditMode.NORMAL);
        Statistics.logAction(10);
        app.getGlobalSettingPreference().edit().putBoolean("addgameclicked", true).commit();
        Intent intent = new Intent(this, GameBoostListActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.refreshAD();
        // Posts only when the stats helper exists and is not already recording.
        if (ApplicationEx.getInstance().statsHelper != null && !ApplicationEx.getInstance().statsHelper.isRecording()) {
            EventBus.getDefault().post(new WindowConfig());
        }
        // Compares the stored used_day with today's day-in-year and posts DailyUsageEvent once
        // they differ.
        int lastDay = app.getGlobalSettingPreference().getInt("used_day", 0);
        if (lastDay != CommonUtil.getTodayDayInYear()) {
            EventBus.getDefault().post(new DailyUsageEvent());
        }
    }
    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two-second temperature polling started in initViews.
        TaskExecutor.removeScheduledTask(temperatureTask);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            // Cleared only when finishing, so a pause caused by opening another activity leaves it
            // true.
            isActive = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        // Assigned here, before bindClickListeners attaches listeners to it.
        gameGrid = (MyGridView) findViewById(R.id.boost_games);
        gameGrid.setAdapter(gameAdapter);
        ((TextView)findViewById(R.id.createshortcut)).setText(Html.fromHtml(getString(R.string.create_shortcut)));

        LinearLayout mLinBlock =(LinearLayout) findViewById(R.id.mLinBlock);
        mLinBlock .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainInfo = new Intent(GameBoostShortcutActivity.this, LionNetworkSpeedActivity.class);
                mainInfo.putExtra("parent_type", "from_shortcut_page");

                startActivity(mainInfo);

            }
        });

        // Temperature polling begins, the clean text is reset to plain available memory, and a
        // clean starts every time the screen is created.
        startTemperatureTask();
        resetCleanText();
        startCleaning();

        needRefresh = false;
    }

    private void startTemperatureTask() {
        temperatureTask = new Runnable() {
            @Override
            public void run() {
                long thermalTemperature = ThermalHelper.getDeviceTemperature(GameBoostShortcutActivity.this);

                // Caps the reading, e.g. a 70 reading with a cap of 55 shows 55.
                if(maxTemperature > 0 && thermalTemperature >  maxTemperature) {
                    thermalTemperature = maxTemperature;
                }

                final int colorRes;

                // 60 or more is drawn in red; anything lower uses the header color.
                if (thermalTemperature >= 60) {
                    colorRes = R.color.red;
                } else {
                    colorRes = R.color.activity_header_bg;
                }
                // Appends the degree Celsius sign to the number.
                final String text = thermalTemperature + "\u2103";
                final String amount = String.format(getString(R.string.cool_down_content_shortcut), text);

                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpannableString ss = new SpannableString(amount);
                        // The span has no click action; it only colors the temperature text
                        // through updateDrawState.
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(getResources().getColor(colorRes));
                            }
                        }, amount.indexOf(text), amount.indexOf(text) + text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        ((TextView) findViewById(TextView.class, R.id.tv_temperature_info)).setText(ss);
                    }
                });
            }
        };
        // Runs at once, then every 2000 ms, until onDestroy removes it.
        TaskExecutor.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 2000, temperatureTask);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Registers again only if not already registered, then reloads the games for the reused
        // instance.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadBoostGames();
    }
    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and only closes the screen from normal mode.
        if (EditMode.EDIT == mode) {
            setMode(EditMode.NORMAL);
            return;
        }
        super.onBackPressed();
    }
    public void onFinish(View view){
        finish();
    }
    void setMode(EditMode mode) {
        // Skips the adapter refresh when the mode does not change.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        gameAdapter.notifyDataSetChanged();
    }
    void boostGame(String gameSearchString) {
        Statistics.logEvent("游戏加速-启动游戏");

        this.selectedGame = gameSearchString;
        isBoosting = true;

        // The guide appears only when power boost is supported, the first boost is no longer
        // pending, the guide has never been shown, and the accessibility service is off; the flag
        // set below limits it to one showing.
        if (PowerBoostActivity.isSupport() && !ApplicationEx.getInstance().firstBoostPending && !ApplicationEx.getInstance().powerBoostGuideShown && !PowerAccessibilityService.isEnabled(this)) {
            showPowerBoostGuide();
            ApplicationEx.getInstance().powerBoostGuideShown = true;
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("power_boost_guide_happened", true).commit();
        } else {
            // Otherwise the game string is posted with false, and a pending first boost is cleared
            // and saved.
            EventBus.getDefault().post(new NamedFlag(gameSearchString, false));

            if (ApplicationEx.getInstance().firstBoostPending) {
                ApplicationEx.getInstance().firstBoostPending = false;
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("first_boost_happend", true).commit();
            }
        }

        // Runs in both branches, including when the guide is shown.
        ApplicationEx.getInstance().powerBoostController.setBoostToBackground(true);
    }

    private void showPowerBoostGuide() {
        Statistics.logEvent("提示用户尝试强力加速功能");
        ProcessCleanDialog dialog = new ProcessCleanDialog(this);
        dialog.setCancelable(false);
        dialog.setListener(new CleanDialogListener() {
            @Override
            public void onCancel() {
                Statistics.logEvent("用户取消强力加速提醒");
                // Calls boostGame again with the same game; powerBoostGuideShown is now true, so
                // this call takes the posting branch.
                boostGame(selectedGame);
            }

            @Override
            public void onOK() {
                Intent intent = new Intent(GameBoostShortcutActivity.this, SettingActivity.class);
                // Passes the selected game on to SettingActivity together with the guide flag.
                intent.putExtra("auto_run_power_boost_guide", true);
                intent.putExtra("auto_boost_game", selectedGame);
                startActivity(intent);
            }
        });

        // Skips showing the dialog once the activity is finishing.
        if (!isFinishing()) {
            Statistics.logAction(17);
            dialog.show();
        }
    }

    private void loadBoostGames() {
        BoostDataManager.getInstance().getBoostGameList(new OnItemsLoadedListener() {
            @Override
            public void onDataLoaded(ArrayList items) {
                // The loaded list replaces the old one before the adapter is told to redraw.
                gameList = items;
                gameAdapter.notifyDataSetChanged();
            }
        });
    }
}

/*
 * Stops the apps named by the TrafficRecord items passed in the intent, one at a time, then opens
 * a result screen. The user picks a power stop, which force-stops each app through the
 * accessibility service, or a normal stop, which calls ActivityManager.restartPackage. Each step
 * sends message 3 to show the current app's icon and starts the stop. Message 2, sent by
 * stopReceiver or by a fixed one-second timer, then removes that record and starts the next. While
 * stopping, the live layout sits in a full-screen overlay window above a bitmap snapshot, and
 * processLock is both the worker runnable and the monitor shared by the handler and the receiver.
 */
package com.quick.gamebooster.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.BoostEvent;
import com.quick.gamebooster.model2.ResultEvent;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.view.PowerBoostProgressBar;
import com.quick.gamebooster.view.dialog.ChoiceListener;
import com.quick.gamebooster.view.dialog.FeatureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Extends AnimatedScanActivity, which supplies workHandler and workThread and the init(Bundle) and
 * getContentView hooks overridden here; dowork is left empty.
 */
@SuppressLint("InflateParams")
public class LionNetworkSpeedBoostActivity extends AnimatedScanActivity {

    /**
     * Request code passed to finishActivity once the last record is handled, closing any activity
     * this one started for result with that code.
     */
    private static final int anim_finish = 1024;
    TextView numText;
    TextView allSizeText;
    ImageView appIcon;
    LinearLayout numLayout;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    ViewGroup coverView;
    private TextView powerStopButton;
    private TextView normalStopButton;
    private GridView gridView;
    NetSpeedStopAdapter adapter;
    Animation enterAnim, iconDisappearAnim;
    private LinearLayout container;
    PowerBoostProgressBar progressBar;
    Context context;
    Timer timer;
    /**
     * Bar position, incremented on the UI thread by message 1 and reset to 0 only when an older
     * timer is replaced.
     */
    int progress = 0;
    /**
     * True from stopAll until showResult; while set, back and the back arrow are ignored.
     */
    boolean stopping = false;
    /**
     * Records received from the intent; each handled record is removed from it when message 2
     * arrives.
     */
    ArrayList<TrafficRecord> dataList = new ArrayList<TrafficRecord>();
    /**
     * Queue of TrafficRecord items still to stop; element 0 is always the one being processed, and
     * an empty queue ends the run.
     */
    ArrayList stopList = new ArrayList();
    /**
     * Copy of stopList taken before processing, because stopList is emptied item by item; only
     * normal mode sends it to the result screen.
     */
    private ArrayList<TrafficRecord> resultList = new ArrayList<>();
    boolean powerMode = false;
    /**
     * Sum of the start values of the records selected for stopping, passed on as
     * intent_memory_size.
     */
    private long totalMemory;
    private ActivityManager activityManager;
    /**
     * Posted to workHandler while a stop runs and used as the lock for messages 2 and 3 and for
     * stopReceiver; its cachedInfo names the record the next message 2 removes.
     */
    NetworkSpeedRefresher processLock = new NetworkSpeedRefresher(this);
    private FeatureDialog permissionDialog;
    /**
     * Set only when the accessibility callback was added, so onDestroy removes it only in that
     * case.
     */
    private boolean receiverRegistered = false;
    private boolean hideMemoryBoost = false;

    {
        // Runs at construction, before any lifecycle method, so it takes the service from the
        // application instance rather than from this activity.
        activityManager = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // EventBus throws when a subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // init must run first, because the listener setup that follows uses views that init looks
        // up.
        init();
        applyLanguageSetting();
    }

    @Override
    protected View getContentView(ViewGroup viewGroup) {
        // attachToRoot is false, so the view is returned for the caller to attach.
        return (ViewGroup) getLayoutInflater().inflate(R.layout.activity_netspeed_stop_container, viewGroup, false);
    }

    @Override
    protected void dowork() {

    }

    /**
     * Wires the back arrow, the power stop button and the normal stop button; the back arrow does
     * nothing while a stop is running.
     */
    private void applyLanguageSetting() {
        coverView.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!stopping) finish();
            }
        });
        powerStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopWithAccessibilityCheck();
            }
        });

        normalStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAll(false);
            }
        });
    }


    /**
     * Reads the records, builds coverView with its header, icon, grid and buttons, prepares the
     * overlay parameters and animations, then puts coverView into container.
     */
    public void init() {
        context = this;
        Intent intent = getIntent();
        dataList.clear();
        // The intent_data extra is required: without it addAll receives null and throws
        // NullPointerException.
        dataList.addAll(((ArrayList<TrafficRecord>) intent
                .getSerializableExtra("intent_data")));
        hideMemoryBoost = intent.getBooleanExtra("isHideMemoryBoost",false);
        coverView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.activity_netspeed_stop, null);

        // container belongs to the activity's own content layout, not to coverView, so it is
        // looked up on the activity.
        container = (LinearLayout) findViewById(R.id.lin_container);

        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        TextView title = (TextView) coverView.findViewById(R.id.txt_title);
        title.setText(getString(R.string.one_tap_stop));
        progressBar = (PowerBoostProgressBar) coverView
                .findViewById(R.id.pb_powerboost);
        progressBar.setMaxProgress(100F);
        progressBar.setProgress(0.0F);
        appIcon = (ImageView) coverView.findViewById(R.id.img_app);
        numLayout = (LinearLayout) coverView.findViewById(R.id.lin_layout_num);
        gridView = (GridView) coverView.findViewById(R.id.gridview_netspeed);
        adapter = new NetSpeedStopAdapter(this);
        gridView.setAdapter(adapter);
        numText = (TextView) coverView.findViewById(R.id.tv_num);
        // Holds the initial record count as text; showResult parses it back, so it must stay a
        // plain integer.
        numText.setText(dataList.size() + "");
        allSizeText = (TextView) coverView.findViewById(R.id.tv_all_num);
        long allSize = 0;
        // Sums start over every record, active or not; for example values 1024 and 2048 give 3072,
        // shown through formatFileSize.
        for (int i = 0; i < dataList.size(); i++) {
            allSize += ((TrafficRecord) dataList.get(i)).start;
        }
        allSizeText.setText(Formatter.formatFileSize(context, allSize));
        powerStopButton = (TextView) coverView.findViewById(R.id.tv_power_stop);
        normalStopButton = (TextView) coverView.findViewById(R.id.tv_normal_stop);
        // The normal stop button is hidden when the caller asks for it, or below when the
        // accessibility service is already on at API 16 or later, leaving only power stop.
        normalStopButton.setVisibility(View.VISIBLE);
        if(hideMemoryBoost)
            normalStopButton.setVisibility(View.GONE);
        // Full-screen, non-focusable, translucent TYPE_PHONE window; stopAll uses it to put the
        // live coverView above the snapshot while stopping.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        enterAnim = AnimationUtils.loadAnimation(this,
                R.anim.gameboost_slide_in_right);
        iconDisappearAnim = AnimationUtils.loadAnimation(this,
                R.anim.gameboost_icon_disappear);
        if (isSupport() && PowerAccessibilityService.isEnabled(this)) {
            normalStopButton.setVisibility(View.GONE);
        }
        addCoverView(coverView);
    }

    /**
     * Replaces whatever container shows with the given view; removeAllViews also detaches the
     * previous child.
     */
    public void addCoverView(View cover) {
        container.removeAllViews();
        container.addView(cover);
    }

    /**
     * Asks for accessibility permission first; once it is granted, uses power stop when the API
     * level allows and PowerBoostActivity reports the service alive, otherwise normal stop.
     */
    final void stopWithAccessibilityCheck() {
        if (!PowerAccessibilityService.isEnabled(getApplicationContext())) {
            // If a result with request code 1586 later arrives with the service enabled,
            // onActivityResult calls this method again.
            showPermissionDialog(4);
        } else {
            if (isSupport() && PowerBoostActivity.checkPowerBoostServiceAlive(true)) {
                stopAll(true);
            } else {
                stopAll(false);
            }
        }
    }

    /**
     * Selects active records, disables both buttons, swaps the layout for the overlay, then starts
     * the sequential stop.
     */
    private void stopAll(boolean powerBoost) {
        Map<String, String> map = new HashMap<>();
        map.put("错误信息", powerBoost ? "强力停止" : "普通停止");
        Statistics.logEvent("一键停止", map);

        // stopping and powerMode are set before doStop because the handler, the back handling and
        // the result screen read them.
        stopping = true;
        powerMode = powerBoost;
        powerStopButton.setEnabled(false);
        normalStopButton.setEnabled(false);
        stopList.clear();
        // Only active records are stopped and counted; with three records of which two are active,
        // stopList holds two and totalMemory gets their two start values.
        for (int i = 0; i < dataList.size(); i++) {
            if (((TrafficRecord) dataList.get(i)).active) {
                TrafficRecord item = (TrafficRecord) dataList.get(i);
                totalMemory += item.start;
                stopList.add(item);
            }
        }
        resultList.clear();
        resultList.addAll(stopList);

        // When the snapshot or the overlay cannot be added, the live layout goes back into the
        // activity, and the finally block still registers the callback and runs doStop().
        try {
            // Keep a snapshot in the activity and show the live layout as an overlay window
            addCoverView(captureViewAsImage(coverView));
            // This must follow addCoverView: that call's removeAllViews detaches coverView from
            // container, and a view that still has a parent cannot be added to a window.
            windowManager.addView(coverView, layoutParams);
        } catch (Exception e) {
            addCoverView(coverView);
        } finally {
            // In power mode the stop callback is added before doStop, so it is in place before the
            // first force stop begins.
            if (powerMode) {
                PowerAccessibilityService.addCallback(this, stopReceiver);
                receiverRegistered = true;
            }
            doStop();
        }
    }

    /**
     * Cancels any earlier dialog, so one permission dialog exists at a time; it is shown and
     * logged only while the activity is not finishing.
     */
    private void showPermissionDialog(int style) {
        if (permissionDialog != null) {
            permissionDialog.cancel();
        }
        permissionDialog = new FeatureDialog(this, style);
        permissionDialog.setListener(permissionListener);
        permissionDialog.setCancelable(true);
        if (!isFinishing()) {
            permissionDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("对话框类型", "一键停止对话框");
            Statistics.logEvent("引导开启授权页面", map);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1586 is handled; if the service is now on, the stop is retried and the
        // grant is logged inside its own statistics session.
        if (1586 == requestCode) {
            if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
                stopWithAccessibilityCheck();
                Map<String, String> map = new HashMap<>();
                map.put("对话框类型", "一键停止对话框");
                Statistics.onStartSession(this);
                Statistics.logEvent("授权成功", map);
                Statistics.onEndSession(this);
            }
        }
    }

    /**
     * Draws v into an ARGB_8888 bitmap of its current size and wraps it in an ImageView; a view
     * with zero width or height makes createBitmap throw IllegalArgumentException, which stopAll's
     * catch handles.
     */
    private View captureViewAsImage(final View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas();
        c.setBitmap(returnedBitmap);

        v.draw(c);

        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);

        imageView.setImageBitmap(returnedBitmap);

        return imageView;
    }

    @Override
    protected void onDestroy() {
        Logger.d("LionNetworkSpeedBoostActivity", TraceUtils.getFileLineMethod());
        // Pending UI messages are dropped first so no queued handler step runs against this
        // destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        try {
            // The overlay may never have been added or may already be gone, so the exception is
            // ignored.
            windowManager.removeViewImmediate(coverView);
        } catch (Exception ignored) {
        }
        try {
            if (stopReceiver != null && receiverRegistered) {
                PowerAccessibilityService.removeCallback(this, stopReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        workHandler.removeCallbacksAndMessages(null);
        // Quitting the looper ends its thread's message loop; later posts to workHandler are not
        // run.
        workHandler.getLooper().quit();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!stopping)
            finish();
    }

    /**
     * Called by the accessibility service after a force stop, and by onEventAsync with null
     * arguments; after 500 ms on the UI thread it interrupts workThread and sends message 2, which
     * removes processLock.cachedInfo.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.d("LionNetworkSpeedBoostActivity", TraceUtils.getFileLineMethod());
            // Only the scheduling happens under the lock; the interrupt and the message run later,
            // outside it.
            synchronized (processLock) {
                try {
                    TaskExecutor.scheduleTaskOnUiThread(500, new Runnable() {
                        @Override
                        public void run() {
                            workThread.interrupt();
                            uiHandler.obtainMessage(2, intent).sendToTarget();
                        }
                    });
                } catch (Exception ignored) {

                }
            }
        }
    };

    /**
     * Power stop needs API 16 (Jelly Bean) or later.
     */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    // Handled like a stop callback from the accessibility service
    public void onEventAsync(BoostEvent event) {
        // EventBus calls onEventAsync on a background thread; onReceive only schedules work onto
        // the UI thread and does not read its arguments, so calling it from here with nulls works.
        stopReceiver.onReceive(null, null);
    }

    /**
     * With nothing to stop it goes straight to the result; otherwise it starts the first record on
     * the main thread, and each later record is started from message 2.
     */
    public void doStop() {
        if (stopList.size() == 0) {
            showResult();
        } else {
            // A zero delay still defers the start until the current main-thread work, such as the
            // overlay swap in stopAll, has finished.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrafficRecord info = (TrafficRecord) stopList.get(0);
                    if (powerMode) {
                        forceStopApp(info);
                        try {
                            // running is set before processLock is posted and is cleared with
                            // notifyAll in message 2 once stopList is empty.
                            processLock.running = true;
                            workHandler.post(processLock);
                        } catch (Exception ignored) {
                        }
                    } else {
                        restartAppPackage(info);
                        processLock.running = true;
                        workHandler.post(processLock);
                    }
                }
            }, 0);
        }
    }

    /**
     * Calls setCando with true, shows the icon through message 3, records the target in
     * cachedInfo, then requests the force stop; the step ends when stopReceiver fires.
     */
    private void forceStopApp(TrafficRecord info) {
        Logger.d("LionNetworkSpeedBoostActivity", TraceUtils.getFileLineMethod());
        PowerAccessibilityService.setCando(this, true);
        uiHandler.obtainMessage(3, info).sendToTarget();
        processLock.cachedInfo = info;
        AppManagerUtil.forceStopApp(this, info.name, false);

    }

    /**
     * restartPackage gives no completion signal, so a fixed 1000 ms timer ends each step: it
     * interrupts workThread and sends message 2 with no record, and message 2 reads cachedInfo
     * instead.
     */
    final void restartAppPackage(final TrafficRecord info) {
        uiHandler.obtainMessage(3, info).sendToTarget();
        activityManager.restartPackage(info.name);
        processLock.cachedInfo = info;
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                workThread.interrupt();
                uiHandler.obtainMessage(2, null).sendToTarget();
            }
        });
    }

    /**
     * Opens the result screen and closes this activity one second later.
     */
    public void showResult() {
        Intent intent = new Intent(this, LionNetworkSpeedResultActivity.class);
        // count is the number of records originally received, since numText is set only in init,
        // not the number actually stopped; a value of 0 skips ResultEvent.
        int count = Integer.valueOf(numText.getText().toString());
        intent.putExtra("intent_data", count);
        intent.putExtra("intent_memory_size", totalMemory);
        intent.putExtra("PowerMode", powerMode);
        // The record list is passed only in normal mode.
        if (!powerMode) {
            intent.putExtra("intent_list", resultList);
        }
        startActivity(intent);

        if (count > 0) {
            EventBus.getDefault().post(new ResultEvent());
        }
        stopping = false;
        // After 1000 ms the overlay is removed and finish runs in finally, so the activity closes
        // even if the overlay was never added.
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {

            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(coverView);
                } catch (Exception e) {
                } finally {
                    finish();
                }
            }
        });
    }

    /**
     * Restarts the bar at 0 and ticks it with a Timer: after 500 ms it sends message 1 every 5 ms,
     * so 100 ticks take another 500 ms, about one second in all.
     */
    public void progressBarAnim() {
        progressBar.setProgress(0F);
        // progress is reset only when an earlier timer exists; the first call relies on its
        // starting value of 0.
        if (timer != null) {
            timer.cancel();
            progress = 0;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The check comes before sending, so the tick that sees 100 still sends one last
                // message 1.
                if (progress >= 100) {
                    timer.cancel();
                }
                uiHandler.sendEmptyMessage(1);
            }
        }, 500, 5);
    }

    /**
     * Runs on the main looper: message 1 advances the bar, message 2 finishes the current record
     * and starts the next or shows the result, and message 3 shows the icon of the record in obj.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d("LionNetworkSpeedBoostActivity", TraceUtils.getFileLineMethod() + msg.what);
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(++progress);
                    break;
                case 2:
                    synchronized (processLock) {
                        TrafficRecord item = processLock.cachedInfo;
                        // Uses cachedInfo rather than msg.obj because the restart timer sends
                        // null; removing a record that is absent leaves a list unchanged.
                        stopList.remove(item);
                        dataList.remove(item);
                        adapter.notifyDataSetChanged();
                        if (stopList.size() == 0) {
                            finishActivity(anim_finish);
                            overridePendingTransition(0, 0);
                            processLock.running = false;
                            processLock.notifyAll();
                            showResult();
                        } else {
                            // Each next step uses the mode chosen in stopAll and always takes
                            // element 0.
                            if (powerMode) {
                                forceStopApp((TrafficRecord) stopList.get(0));
                            } else {
                                restartAppPackage((TrafficRecord) stopList.get(0));
                            }
                        }
                    }
                    break;
                case 3:
                    synchronized (processLock) {
                        TrafficRecord item = (TrafficRecord) msg.obj;
                        progressBarAnim();
                        numLayout.setVisibility(View.GONE);
                        appIcon.setVisibility(View.VISIBLE);
                        appIcon.setImageDrawable(PackageUtil.getPackageIcon(LionNetworkSpeedBoostActivity.this, item.name));
                        appIcon.startAnimation(enterAnim);
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * On OK, opens accessibility settings; if that succeeds, sets the ApplicationEx flag and posts
     * AccessibilityGrantedEvent 500 ms later.
     */
    ChoiceListener permissionListener = new ChoiceListener() {
        @Override
        public void onOK() {
            if (PowerAccessibilityService.showAccessibilitySettings(LionNetworkSpeedBoostActivity.this)) {
                ApplicationEx.accessibilitySettingsOpened = true;
                // new Handler() binds to the looper of the thread running this dialog callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AccessibilityGrantedEvent());
                    }
                }, 500);
            }

        }

        @Override
        public void onCancel() {

        }
    };
}

/*
 * Splash screen that starts a splash ad load and moves on to GameBoostActivity. A 3-second timeout
 * goes to the main screen unless adReady has been set by then; startCountdown shows the skip
 * control and jumps after 5 more seconds unless pendingJump is set. Timeout, skip, countdown and
 * onResume all route through goToMain, whose isFinishing check lets only the first call start the
 * main screen.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.IntentFactory;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ResourceHelper;
import com.quick.gamebooster.util.ScreenUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.CircleProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity {
    AdController adLoader;
    CircleProgressBar progressBar;
    /**
     * While true, the countdown's delayed jump is skipped and onResume does the jump instead, then
     * clears the flag.
     */
    boolean pendingJump;
    Runnable timeoutTask;
    long startTime;
    /**
     * Reset to false when the ad load starts; the 3-second timeout goes to the main screen only
     * while it is still false.
     */
    AtomicBoolean adReady = new AtomicBoolean(false);
    /**
     * Static flag that is true from onCreate until the activity is destroyed or paused while
     * finishing.
     */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Statistics.logEvent("进入开始页面");
        timeoutTask = new Runnable() {
            public void run() {
                if (!adReady.get()) {
                    goToMain();
                }
            }
        };

        startTime = System.currentTimeMillis();
        applyLanguageSetting();
        initViews();
        // 3000 ms after creation, timeoutTask runs on the UI thread and checks adReady.
        TaskExecutor.scheduleTaskOnUiThread(3000L, timeoutTask);

        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A plain pause, such as another activity covering this one, keeps isActive true; only a
        // finishing pause clears it.
        if (isFinishing()) {
            isActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingJump) {
            goToMain();
        }
        // Cleared after the check, so a later resume does not jump again.
        pendingJump = false;
    }

    private void applyLanguageSetting() {
        adReady.set(false);

        String myBannerId = "YOUR_SPLASH_PLACEMENT_ID";
        adLoader = new AdController(this,
                new SplashAdListener(SplashActivity.this, getWindow().getDecorView(), myBannerId, "", "", false));
        // Turns off ad refresh after a click for the splash ad.
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD();
    }

    private void initViews() {
        progressBar = (CircleProgressBar) findViewById(R.id.splash_cancel_progress);
        progressBar.setCircleProgressBgColor(ResourceHelper.getColor(R.color.color_transparent));
        progressBar.setCirclePaintColor(ResourceHelper.getColor(R.color.btn_green));
        progressBar.setClockwise(false);
        progressBar.setStartAngle(-90);
        progressBar.setProgressAnim(100);
        LinearLayout adView = (LinearLayout) findViewById(R.id.nativeAdContainer);
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        // The native ad container is widened to the full screen width before the ad loads into it.
        layoutParams.width = ScreenUtil.getScreenWidth();
        adView.setLayoutParams(layoutParams);

        findViewById(R.id.layout_splash_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("splash","click view.");
                adLoader.performClick();
            }
        });

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
    }

    final void goToMain() {
        // finish() makes isFinishing() return true, so any later call from the timeout, skip,
        // countdown or resume path does nothing.
        if (!isFinishing()) {
            startActivity(IntentFactory.createActivityStartIntent(this, GameBoostActivity.class));
            finish();
        }
    }

    private void startSkipCountdown() {
        findViewById(R.id.layout_skip_root).setVisibility(View.VISIBLE);
        progressBar.setProgressAnim(0);
        progressBar.setAnimationDuration(5000L);
        progressBar.startCustomAnimation();
        // Runs alongside the 5000 ms progress animation, so the jump lands when the ring finishes
        // unless pendingJump defers it to onResume.
        TaskExecutor.scheduleTaskOnUiThread(5000L, new Runnable() {
            public void run() {
                if (!pendingJump) {
                    goToMain();
                }
            }
        });
    }

    final void startCountdown() {
        startSkipCountdown();
    }
}

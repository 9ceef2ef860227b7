/*
 * Shows the result screen after a boost, built from a serialized list of TrafficRecord entries
 * passed in the launching intent. init keeps the active records, sums their figures and calls
 * setDataByType, which fills the summary texts by the "boost_type" extra and sets adPlacement.
 * Only then is the AdController built, since adPlacement is passed to its listener. After a 400 ms
 * delay a chain of animations runs, each stage started from the previous one's onAnimationEnd:
 * flicker sweep, rotation, twinkle pulse, then the ad view sliding over the result area.
 */
package com.quick.gamebooster.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.model.TrafficRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PowerBoostCommonResultActivity extends BaseActivity {

    private View doneLayout;
    /**
     * Nothing shown here changes this from 0, so the slide in startSlideAnimation starts exactly
     * at resultView's bottom edge.
     */
    private float offset = 0.0f;
    /**
     * Sum of the end field of every active record, built in init; for example, active records with
     * end 10 and 15 give 25, shown as "25%" for boost types 1 and 2.
     */
    private int totalPercent;
    /**
     * Replaced in init by the list from the "intent_all_list" extra; the initial empty list only
     * matters before init runs.
     */
    private ArrayList allList = new ArrayList();
    private ArrayList selectedList = new ArrayList();
    View flickerView;
    View twinkleView;
    View rotationView;
    View adView;
    View resultView;
    AdController adLoader;
    private Context context;
    private TextView performanceText;
    private TextView cleanResultText;
    private TextView sizeResultText;
    private TextView descriptionText;
    private TextView cleanSizeText;
    private TextView optimizationText;
    /**
     * Empty unless setDataByType matches boost type 0, 1 or 2, and it is read when the
     * AdController is created in init.
     */
    private String adPlacement = "";

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_boost_common_result);
        init();

        applyLanguageSetting();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startFlickerAnimation(500L, 1);
            }
        }, 400L);
    }

    private void applyLanguageSetting() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A tap anywhere on the root is handed to the ad controller, which init has already
        // created by the time this listener is set.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adLoader.performClick();
            }
        });
    }

    /**
     * The "intent_all_list" extra must be present, because the loop below iterates it directly;
     * its elements are cast to TrafficRecord.
     */
    public void init() {
        context = this;
        allList = (ArrayList) getIntent().getSerializableExtra("intent_all_list");


        // Only records flagged active count toward selectedList and totalPercent; inactive ones
        // still count in allList.size() for the empty-list checks.
        for (TrafficRecord obj : (ArrayList<TrafficRecord>) allList) {
            if (obj.active) {
                selectedList.add(obj);
                totalPercent += obj.end;
            }
        }
        doneLayout = findViewById(R.id.layout_done);
        flickerView = findViewById(R.id.flicker_view);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        adView = findViewById(R.id.ad_view);
        resultView = findViewById(R.id.result_view);
        performanceText = (TextView) findViewById(R.id.txt_result_performance);
        cleanResultText = (TextView) findViewById(R.id.txt_clean_result);
        cleanSizeText = (TextView) findViewById(R.id.current_clean_size);
        descriptionText = (TextView) findViewById(R.id.current_description);
        optimizationText = (TextView) findViewById(R.id.tvAppOptimization);
        sizeResultText = (TextView) findViewById(R.id.txt_size_result);
        // Must run before the AdController line, because it sets the adPlacement value that the
        // listener receives.
        setDataByType();
        adLoader = new AdController(context, new PowerBoostCommonAdListener(this, findViewById(R.id.ad_layout),
                "YOUR_RESULT_PLACEMENT_ID", "", adPlacement, false));
        // 300000 ms is a five-minute ad refresh interval.
        adLoader.setRefreshInterval(300000L);
        adLoader.refreshAD();
    }

    /**
     * Types 1 and 2 share the freed-memory summary and differ only in the title; type 0 shows the
     * count of stopped apps and a random gain; any other value leaves the layout texts untouched
     * and adPlacement empty.
     */
    public void setDataByType() {
        int intExtra = getIntent().getIntExtra("boost_type", 0);
        switch (intExtra) {
            case 1:
            case 2:
                ((TextView) findViewById(R.id.txt_title))
                        .setText(1 == intExtra ? getString(R.string.protect_state_optimize) :
                                getString(R.string.shortcut_title_clean_power_clean));

                performanceText.setText(getString(R.string.memory_has_free));
                optimizationText.setText(getString(R.string.cpu_promote));
                descriptionText.setText("");
                // Freed memory is the sum of the start fields of the selected records, formatted
                // as a byte size; for example, starts of 1048576 and 2097152 sum to 3145728 bytes,
                // shown as roughly 3 MB.
                cleanResultText.setText(Formatter.formatFileSize(context, getMemorySize(selectedList)));
                int i1 = new Random().nextInt(20) + 1;
                cleanSizeText.setText("");
                sizeResultText.setText(totalPercent + "%");


                // These checks run after the normal fill, so they overwrite it: with no records at
                // all, a best-performance message replaces the counters, which are hidden.
                if (allList.size() <= 0) {
                    cleanSizeText.setText("");
                    descriptionText.setText(getString(R.string.best_performance));
                    optimizationText.setVisibility(View.GONE);
                    performanceText.setVisibility(View.GONE);
                    cleanResultText.setVisibility(View.GONE);
                    sizeResultText.setText(getString(R.string.best_performance));
                } else if (selectedList.size() <= 0) {
                    cleanSizeText.setText("");
                    sizeResultText.setText("0" + "%");
                }
                // Placement label passed to the ad listener for types 1 and 2.
                adPlacement = "游戏保护报告最佳化广告位";
                break;
            case 0:
                ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.lag_fix_title));
                performanceText.setText(getString(R.string.stopped_app));
                optimizationText.setText(getString(R.string.cpu_promote));
                descriptionText.setText(getString(R.string.stopped_app));
                // For this type the count of active records is shown both as the result and as the
                // detail text.
                cleanResultText.setText(selectedList.size() + "");
                cleanSizeText.setText(selectedList.size() + "");
                // nextInt(20) yields 0 to 19, so the displayed gain is a random whole percent from
                // 1 to 20.
                int i = new Random().nextInt(20) + 1;
                sizeResultText.setText(i + "%");

                if (allList.size() <= 0) {
                    cleanSizeText.setText("");
                    descriptionText.setText(getString(R.string.best_performance));
                    optimizationText.setVisibility(View.GONE);
                    performanceText.setVisibility(View.GONE);
                    cleanResultText.setVisibility(View.GONE);
                    sizeResultText.setText(getString(R.string.best_performance));
                } else if (selectedList.size() <= 0) {
                    sizeResultText.setText("0" + "%");
                }
                // Placement label passed to the ad listener for type 0.
                adPlacement = "游戏保护报告卡顿修复广告位";
                break;
        }

    }


    /**
     * Adds the start field of each element, which must be a TrafficRecord; an empty list returns
     * 0.
     */
    public long getMemorySize(List list) {
        long j = 0;
        for (int i = 0; i < list.size(); i++) {
            j += ((TrafficRecord) list.get(i)).start;
        }
        return j;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves flickerView from 0 to top minus bottom minus its own height, which is negative: for a
     * 300 px tall doneLayout and a 20 px flicker view it goes from 0 to -320. REVERSE with
     * repeatCount 1 makes it sweep up and back, taking two durations in total.
     */
    final void startFlickerAnimation(long duration, int repeatCount) {
        ValueAnimator animator = ValueAnimator.ofInt(0,
                doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight());
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                flickerView.setTranslationY(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The description and size texts stay hidden until the sweep ends, and only then
                // does the rotation stage start.
                findViewById(R.id.current_description).setVisibility(View.VISIBLE);
                findViewById(R.id.current_clean_size).setVisibility(View.VISIBLE);
                startRotationAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Rotates rotationView toward 45 degrees with an overshoot of tension 5, so values briefly
     * pass 45 before settling; alpha tracks value / 45, so 45 degrees is fully opaque.
     */
    final void startRotationAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 45);
        animator.setDuration(500L);
        animator.setInterpolator(new OvershootInterpolator(5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                rotationView.setRotation(value);
                rotationView.setAlpha(value / 45f);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rotationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                twinkleView.setVisibility(View.VISIBLE);
                // Scale goes 0 to 1 and back to 0 over 1000 ms, so the twinkle grows for about
                // half a second and then shrinks away.
                ValueAnimator animator2 = ValueAnimator.ofFloat(0f, 1f, 0f);
                animator2.setDuration(1000L);
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        twinkleView.setScaleX(scale);
                        twinkleView.setScaleY(scale);
                    }
                });
                animator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view animation from rotate_anim2 runs on twinkleView together with
                        // the scale pulse.
                        Animation rotateAnim = AnimationUtils.loadAnimation(PowerBoostCommonResultActivity.this, R.anim.rotate_anim2);
                        twinkleView.startAnimation(rotateAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the pulse ends the twinkle is hidden and the last stage, the slide,
                        // begins.
                        twinkleView.setVisibility(View.GONE);
                        startSlideAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animator2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Slides adView from resultView's bottom, less offset, up to resultView's top over 800 ms
     * after a 100 ms delay; for a result area spanning 200 to 900, translationY runs from 900 to
     * 200 while resultView is hidden.
     */
    final void startSlideAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(resultView.getBottom() - (int) offset,
                resultView.getTop());
        animator.setDuration(800L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Making the view visible on every frame reveals it on the first update, and a
                // zero-duration animate() applies each value at once.
                adView.setVisibility(View.VISIBLE);
                int value = (Integer) animator.getAnimatedValue();
                adView.animate().translationY((float) value).setDuration(0L).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setStartDelay(100L);
        animator.start();
    }
}

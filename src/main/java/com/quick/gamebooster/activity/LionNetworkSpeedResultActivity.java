/*
 * Shows the result screen after apps are stopped. It reads the targeted count, the freed memory
 * size and an optional app list from the launching intent, then fills the counters and starts a
 * repeating ad load. When the power-mode flag is false and some apps were targeted, it also shows
 * a note about apps still running, with a tappable phrase that reopens the boost screen for them.
 * After a 400 ms delay, a chain of animations runs in a fixed order: flicker sweep, rotation,
 * twinkle pulse, then the ad panel sliding in, with each step starting the next from its end
 * callback.
 */
package com.quick.gamebooster.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.util.AppManagerUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class LionNetworkSpeedResultActivity extends com.quick.gamebooster.activity.BaseActivity {

    private Context context;

    /**
     * Read from the "PowerMode" extra, which defaults to true when absent; getMemoryData builds
     * the still-running list and note only when this is false.
     */
    private boolean powerMode;
    View adView;
    AdController adLoader;
    View twinkleView;
    View rotationView;
    View flickerView;

    private TextView sizeResultText;
    private TextView currentCleanSizeText;
    private TextView cleanResultText;
    private LinearLayout powerBoostNote;
    /**
     * Subtracted from resultView's bottom to get the slide-in start position; no shown code
     * changes it from 0.
     */
    private float translationOffset = 0;
    /**
     * Freed bytes from "intent_memory_size"; getMemoryData lowers this by the memory of apps found
     * still running, before it is formatted for display.
     */
    public long memorySize;
    public int targetCount;
    /**
     * Records from the intent list whose packages are not stopped; they are passed to the boost
     * screen when the note's link is tapped.
     */
    ArrayList selectedProcesses = new ArrayList();
    View resultView;
    private View doneLayout;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cleanresult);
        this.init();
        applyLanguageSetting();

        // The bounds that startFlickerAnimation reads are taken only when this runnable fires,
        // after the first layout pass, so they are not the zero values views have before layout.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LionNetworkSpeedResultActivity.this.startFlickerAnimation(500, 1);
            }

        }, 400);
    }

    /**
     * Wires the back row so a tap closes this screen without opening anything else.
     */
    private void applyLanguageSetting() {
        View backButton = findViewById(R.id.ll_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void init() {
        context = this;
        Intent intentData = getIntent();
        this.targetCount = intentData.getIntExtra("intent_data", 0);
        this.memorySize = intentData.getLongExtra("intent_memory_size", 0);
        powerMode = intentData.getBooleanExtra("PowerMode", true);
        powerBoostNote = (LinearLayout) findViewById(R.id.lin_powerboost_note);
        // Must run after powerBoostNote is found and before the counters below are set, because it
        // adjusts memorySize and selectedProcesses, which those texts read.
        getMemoryData(intentData);

        doneLayout = findViewById(R.id.layout_done);
        flickerView = findViewById(R.id.flicker_view);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        adView = findViewById(R.id.ad_view);
        resultView = findViewById(R.id.result_view);
        cleanResultText = (TextView) findViewById(R.id.txt_clean_result);
        currentCleanSizeText = (TextView) findViewById(R.id.current_clean_size);
        sizeResultText = (TextView) findViewById(R.id.txt_size_result);
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(getString(R.string.stop_result));

        // Shows the targeted apps minus those still running; for example, 3 targeted with 1 still
        // running shows "2".
        cleanResultText.setText("" + (targetCount - selectedProcesses.size()));
        currentCleanSizeText.setText(Formatter.formatFileSize(context, memorySize));
        sizeResultText.setText(Formatter.formatFileSize(context, memorySize));
        adLoader = new AdController(context, new NetworkSpeedResultAdListener(this, findViewById(R.id.ad_layout),
                "YOUR_FACEBOOK_PLACEMENT_ID", "", "一键停止结果页广告位", false));
        adLoader.setRefreshInterval(300000L); // interval 5min
        adLoader.refreshAD();
    }

    public void getMemoryData(Intent intentData) {
        // Hidden by default, so the note stays hidden in power mode or when no apps were targeted.
        powerBoostNote.setVisibility(View.GONE);
        if (!powerMode && targetCount > 0) {
            long stoppedMemory = 0;
            powerBoostNote.setVisibility(View.VISIBLE);
            selectedProcesses.clear();
            // Expects an ArrayList of TrafficRecord under "intent_list"; each record's start field
            // is summed as that app's memory.
            ArrayList list = (ArrayList) intentData.getSerializableExtra("intent_list");
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                TrafficRecord record = (TrafficRecord) iter.next();
                // Records whose package is not reported as stopped count as still running; they
                // are kept and their start values are added up.
                if (!AppManagerUtil.isPackageStopped(record.name)) {
                    selectedProcesses.add(record);
                    stoppedMemory += record.start;
                }
            }
            // When every targeted app is still running and there is more than one, one record is
            // dropped from both the list and the sum. The index is drawn from 0 to size-2, so the
            // last record is never picked. Example: records of 10, 20 and 30 with index 1 drawn
            // leave 10 and 30, and a sum of 40.
            if (selectedProcesses.size() == targetCount && targetCount > 1) {
                int randomNum = (int) (Math.random() * (selectedProcesses.size() - 1));
                stoppedMemory -= ((TrafficRecord) selectedProcesses.get(randomNum)).start;
                selectedProcesses.remove(randomNum);
                if (selectedProcesses.size() == 0) {
                    powerBoostNote.setVisibility(View.GONE);
                }
            }

            // The freed figure drops by the still-running memory only when some apps remain; for
            // example, 100 freed minus 40 shows 60.
            if (selectedProcesses.size() > 0) {
                memorySize -= stoppedMemory;
            }

            // The note's text comes from the layout, and the clickable span covers the first
            // occurrence of the power_stop string inside it.
            String boostNoteText = ((TextView) findViewById(R.id.tv_powerboost_note)).getText().toString();
            String stopText = getString(R.string.power_stop);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(boostNoteText);
            int startIndex = boostNoteText.indexOf(stopText);
            int endIndex = startIndex + stopText.length();
            spannableString.setSpan(new ClickableSpan() {

                // Closes this screen before opening the boost screen, passing the still-running
                // records and the isHideMemoryBoost flag.
                public void onClick(View widget) {
                    finish();
                    Intent intent = new Intent(LionNetworkSpeedResultActivity.this, LionNetworkSpeedBoostActivity.class);
                    intent.putExtra("intent_data", selectedProcesses);
                    intent.putExtra("isHideMemoryBoost", true);
                    startActivity(intent);
                }

                // Draws the clickable phrase in the splash color and underlined, instead of the
                // default link style.
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.bg_splash_color));
                    ds.setUnderlineText(true);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The LinkMovementMethod set just below is what lets the TextView deliver taps to the
            // clickable span.
            builder.append(spannableString);
            ((TextView) findViewById(R.id.tv_powerboost_note)).setText(builder);
            ((TextView) findViewById(R.id.tv_powerboost_note)).setMovementMethod(LinkMovementMethod.getInstance());
            NetworkSpeedResultAdapter adapter = new NetworkSpeedResultAdapter(this);
            ((GridView) findViewById(R.id.gridview)).setAdapter(adapter);
        }
    }

    /**
     * Moves flickerView from 0 upward by doneLayout's height plus its own height, then back down,
     * because one repeat in REVERSE mode plays the path a second time backwards. Example: a 300 px
     * layout and a 40 px view sweep from 0 to -340 and back, taking 500 ms each way when called
     * with 500 and 1.
     */
    final void startFlickerAnimation(long duration, int repeatCount) {
        ValueAnimator anim = ValueAnimator.ofInt(0,
                (doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight()));
        anim.setDuration(duration);
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                flickerView.setTranslationY(value);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {

            // After the sweep, reveals the description and size texts and starts the rotation
            // step.
            public void onAnimationEnd(Animator animation) {
                ((View) findViewById(R.id.current_description)).setVisibility(View.VISIBLE);
                ((View) findViewById(R.id.current_clean_size)).setVisibility(View.VISIBLE);
                startRotationAnimation();
            }

            public void onAnimationStart(Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

        });
        anim.start();
    }

    /**
     * Turns rotationView from 0 to 45 degrees over 500 ms while fading it in with alpha set to
     * angle/45; the overshoot interpolator carries the angle past 45 before it settles.
     */
    final void startRotationAnimation() {
        ValueAnimator anim = ValueAnimator.ofInt(0, 45);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator(5));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int curAngle = (Integer) animation.getAnimatedValue();
                rotationView.setRotation(curAngle);
                rotationView.setAlpha(curAngle / 45.0f);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {

            public void onAnimationEnd(Animator animation) {
                twinkleView.setVisibility(View.VISIBLE);
                // Pulses the twinkle from nothing to full size and back over one second, while a
                // rotate_anim2 view animation runs on it from the pulse's start.
                ValueAnimator scaleAnim = ValueAnimator.ofFloat(0f, 1.0f, 0f);
                scaleAnim.setDuration(1000);
                scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        twinkleView.setScaleX(scale);
                        twinkleView.setScaleY(scale);
                    }
                });
                scaleAnim.addListener(new Animator.AnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        // Hiding the twinkle and starting the slide-in here makes the ad panel
                        // appear only after the pulse ends.
                        twinkleView.setVisibility(View.GONE);
                        startResultSlideIn();
                    }

                    public void onAnimationStart(Animator animation) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(
                                LionNetworkSpeedResultActivity.this, R.anim.rotate_anim2);
                        twinkleView.startAnimation(operatingAnim);
                    }

                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                });
                scaleAnim.start();
            }

            public void onAnimationStart(Animator animation) {
                rotationView.setVisibility(View.VISIBLE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

        });
        anim.start();
    }

    /**
     * Moves adView's translationY from resultView's bottom to its top over 800 ms, after a 100 ms
     * delay, bringing the ad panel in while the result view is hidden.
     */
    final void startResultSlideIn() {
        ValueAnimator anim = ValueAnimator.ofInt(
                resultView.getBottom() - (int) translationOffset,
                resultView.getTop());
        anim.setDuration(800);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame makes the ad view visible and applies the offset at once, through a
                // zero-duration property animation.
                adView.setVisibility(View.VISIBLE);
                int offset = (Integer) animation.getAnimatedValue();
                adView.animate().translationY(
                        offset).setDuration(0).start();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                resultView.setVisibility(View.GONE);
            }

            public void onAnimationStart(Animator animation) {
                // The result view is hidden as soon as the slide starts, and again when it ends.
                resultView.setVisibility(View.GONE);

            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

        });
        anim.setStartDelay(100);
        anim.start();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}

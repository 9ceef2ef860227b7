/*
 * Shows the result of a device-cooling run. It reads the starting temperature from the intent and
 * plays a chain of view animations. When that starting value is above 48, it then counts down 30
 * seconds while showing a falling temperature. The chain runs in a fixed order: slideResultCard,
 * startRotationAnimation, a twinkle pulse, slideInResultView, then startCountdownIfHot.
 * temperatureTask ticks once per second and shares countdown and both temperatures with doWork. On
 * destroy the task is cancelled and the final temperature is posted on the EventBus.
 */
package com.quick.gamebooster.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.IdHolder;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.ScreenUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ThermalHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import de.greenrobot.event.EventBus;

public class CoolDeviceResultActivity extends BaseActivity {
	/**
	 * Gradient ends for the note background: fraction 0 gives the first colour, fraction 1 the
	 * second.
	 */
	private static final int[] gradientColors = {Color.parseColor("#518EF9"), Color.parseColor("#FF5560")};
	private View	layoutDone;

    View flickerView;
	View twinkleView;
	View rotationView;
	View adView;
	View resultView;

	AdController adBanner;

	Context context;
	TextView temperatureResult;
	private TextView currentDegree;
	TextView reducedTemperature;
	TextView countTime;
	LinearLayout powerBoostNote;
	private ArgbEvaluator colorEvaluator;
	/**
	 * Temperature at entry, from the org_temperature extra read as a long (so whole degrees) or
	 * the sensor reading; 48 is the hot threshold.
	 */
	double originalTemperature;
	/**
	 * Starts equal to originalTemperature and never rises during the countdown.
	 */
	double currentTemperature;
	private int savedLightness;

	/**
	 * Subtracted from resultView's bottom to get the ad slide's start; at 0 the slide starts from
	 * that bottom.
	 */
	private float slideOffset = 0f;
	/**
	 * temperatureTask lowers it from 30 to below 0; doWork sets it to 0 when no countdown is
	 * needed.
	 */
	int countdown = 30;
	private boolean screenLightChanged = false;

	/**
	 * isShowing is true from init until onDestroy; currentGame holds the current_game extra and is
	 * never null.
	 */
	public static boolean isShowing = false;
	public static String currentGame = "";


	@Override
	protected final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cool_device_result);
		init();
		applyLanguageSetting();
		doWork();
        // The delay lets layout run first, since slideResultCard reads view positions and heights,
        // which are 0 before layout.
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
            @Override
            public void run() {
                slideResultCard(500, 1);
            }
        });
	}

	/**
	 * Uses the same 48 threshold as startCountdownIfHot. Hot path: the shown drop is at least 1
	 * and at least a random whole number from 0 to 3. For example, 50 at start and 49.5 now gives
	 * 0.5, which is raised to 1 or more, so currentTemperature becomes 49 or lower. Cool path: the
	 * finished state is drawn at once.
	 */
	public void doWork(){
		if(originalTemperature > 48){
			double reducedTem = originalTemperature - ThermalHelper.getDeviceTemperature(this);
			double tmpTem = Math.floor(Math.random()*4);
			reducedTem = Math.max(reducedTem, Math.max(tmpTem, 1));
			currentDegree.setText(reducedTem + "\u2103");
			currentTemperature = originalTemperature - reducedTem;
		}else{
			// Device is not hot: show the finished state right away
			countTime.setText("");
			Drawable drawable= getResources().getDrawable(R.drawable.ico_ok);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			countTime.setCompoundDrawables(null, null, drawable, null);
			countTime.setWidth(CommonUtil.dpToPx(context, 60));
			// The best-status text replaces the default only below 50.
			if(currentTemperature < 50)
				((TextView)findViewById(R.id.tvCountDownContent)).setText(getResources().getString(R.string.tempterature_best_status));
			findViewById(R.id.tvSecond).setVisibility(View.GONE);
			reducedTemperature.setVisibility(View.GONE);
			findViewById(R.id.txt_result_performance).setVisibility(View.GONE);
			temperatureResult.setText(formatDouble(currentTemperature) + "\u2103");
			countdown = 0;
			// With countdown 0, the note gets the first gradient colour and the snow images full
			// alpha, as at the end of a real countdown.
			setBackgroundColor(countdown, 30, powerBoostNote);
			setAlph(30-countdown, 30);
		}

	}
	
	/**
	 * The back row closes through exitAndRestore; a tap anywhere on the root layout is passed to
	 * the ad controller's click.
	 */
	private void applyLanguageSetting(){
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    exitAndRestore();
			}
		});
		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adBanner.performClick();
			}
		});
	}

	final void exitAndRestore() {
		restoreScreenLight();
		finish();
	}

	/**
	 * Must run before doWork, since it binds every view doWork touches and sets both temperatures.
	 * The banner refreshes every 300 seconds and loads at once.
	 */
	public void init() {
		context = this;
		isShowing = true;
		originalTemperature = getIntent().getLongExtra("org_temperature", ThermalHelper.getDeviceTemperature(this));

        currentGame = getIntent().getStringExtra("current_game");
    	if(currentGame == null)
    		currentGame = "";
		currentTemperature = originalTemperature;
		powerBoostNote = (LinearLayout)findViewById(R.id.lin_powerboost_note);
		powerBoostNote.setVisibility(View.VISIBLE);
		layoutDone = findViewById(R.id.layout_done);
        flickerView = findViewById(R.id.flicker_view);
		twinkleView = findViewById(R.id.twinkle_view);
		rotationView = findViewById(R.id.rotation_view);
		adView = findViewById(R.id.ad_view);
		resultView = findViewById(R.id.result_view);

		temperatureResult = (TextView)findViewById(R.id.txt_temperature_result);
		currentDegree = (TextView) findViewById(R.id.current_degree_centigrade);
		reducedTemperature = (TextView)findViewById(R.id.tv_reduced_temperature);
		countTime = (TextView)findViewById(R.id.tv_count_time);
        ((TextView)findViewById(R.id.txt_title)).setText(getResources().getString(R.string.cool_device));

		adBanner = new AdController(context, new CoolDeviceAdView(this, findViewById(R.id.ad_layout), "YOUR_PLACEMENT_ID", "",
				"游戏保护报告设备降温广告位", false));
		adBanner.setRefreshInterval(300 * 1000);
		adBanner.refreshAD();
	}

	final void startCountdownIfHot() {
		// Skipped when finishing, since the animation chain can end after the user has left.
		if (!isFinishing() && originalTemperature > 48) {
			startCountdown();
		}
	}

    final void restoreScreenLight() {
    	// Only a positive saved brightness is written back; resetting it to 0 makes a second call
    	// do nothing.
    	if (savedLightness > 0) {
    		Logger.logDebug(CoolDeviceResultActivity.class.getSimpleName(), "restoreScreenLight:"+savedLightness);
    		ScreenUtil.setLightness(this, savedLightness);
    		savedLightness = 0;
    	}
        if (screenLightChanged) {
            screenLightChanged = false;
        }
    }
    
   // Runs once per second: counts down and updates the shown temperatures
   Runnable temperatureTask = new Runnable() {
    	@Override
		public void run() {
    		// Decremented on the scheduler's thread; views change only on the UI thread. Runs see
    		// 29 down to 0 and draw a tick; the 31st run sees -1 and draws the finished state.
    		countdown--;
			TaskExecutor.runOnUiThread(new Runnable(){
    						
				@Override
				public void run() {
					if(countdown < 0){
						// Cancels the schedule so the finished state is drawn once.
						TaskExecutor.removeScheduledTask(temperatureTask);
						countTime.setText("");
						Drawable drawable= getResources().getDrawable(R.drawable.ico_ok);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						countTime.setCompoundDrawables(null, null, drawable, null);
						countTime.setWidth(CommonUtil.dpToPx(context, 60));
						if(currentTemperature < 50)
							((TextView)findViewById(R.id.tvCountDownContent)).setText(getResources().getString(R.string.tempterature_best_status));
						findViewById(R.id.tvSecond).setVisibility(View.GONE);
						reducedTemperature.setText(formatDouble(originalTemperature - currentTemperature) + "\u2103");
 						restoreScreenLight();
					}else{
						double tmpTemperature = currentTemperature;
						// On the first tick (29), the value set by doWork is kept instead of a
						// fresh sensor reading.
						if(countdown != 29)
							currentTemperature = ThermalHelper.getDeviceTemperature(context);
						// Never let the displayed temperature rise during the countdown
						if(currentTemperature >= tmpTemperature){
							// For example, 45.0 before and 45.3 read: a random 0.137 rounds to
							// 0.1, so 44.9 is shown.
							Random tmpRandom = new Random();
							currentTemperature = tmpTemperature - formatDouble(tmpRandom.nextDouble()*0.2);
						}
						reducedTemperature.setText(formatDouble(originalTemperature - currentTemperature) + "\u2103");
						temperatureResult.setText(formatDouble(currentTemperature) + "\u2103");
						countTime.setText(countdown+"");
						// At 29 the note is about 97% toward the second colour and snow alpha is
						// 1/30; at 0 it reaches the first colour and alpha 1.
						setBackgroundColor(countdown, 30, powerBoostNote);
						setAlph(30-countdown, 30);
					}
				}
			});
		}

	};

	/**
	 * Draws the starting values, then schedules temperatureTask every 1000 ms with no initial
	 * delay.
	 */
	private void startCountdown() {
		reducedTemperature.setText(formatDouble(originalTemperature - currentTemperature) + "\u2103");
		temperatureResult.setText(formatDouble(currentTemperature) + "\u2103");
		TaskExecutor.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 1000,temperatureTask);
	}

	/**
	 * Rounds to one decimal by formatting and parsing back; the comma replace turns locale output
	 * such as "49,3" into "49.3". If parsing still fails, both values are logged and the unrounded
	 * input is returned.
	 */
	public double formatDouble(double value) {
		String	druxString	=	String.format("%.1f", value).replaceAll(",", ".")	;
		try {
	        value = Double.valueOf(druxString);
	    }catch (Exception e){
			Map<String, String> tmpMap = new HashMap<String, String>();
			tmpMap.put("cool_down_error", value + "#" + druxString);
			Statistics.logEvent("用户操作失败", tmpMap);
		}
		return value;
	}
	
	/**
	 * fraction/total picks the point on the gradient; a new evaluator is stored on every call.
	 */
	public void setBackgroundColor(float fraction, float total, View view) {
		colorEvaluator  = new ArgbEvaluator();  
		view.setBackgroundColor((Integer) colorEvaluator.evaluate(fraction / total, gradientColors[0], gradientColors[1]));  
	}
	
	public void setAlph(float fraction, float total){
		
		float	alph	=	fraction / total	;
		
		findViewById(R.id.imgSnow1).setAlpha(alph);
		
		findViewById(R.id.imgSnow2).setAlpha(alph);
				
		findViewById(R.id.imgSnow3).setAlpha(alph);
		
	}


	 final void slideResultCard(final long duration, final int repeatCount) {
        // The end value equals minus the sum of both heights, so the flicker view rises by that
        // much. REVERSE with repeatCount 1 brings it back, each leg lasting duration ms.
        ValueAnimator animator = ValueAnimator.ofInt(0, layoutDone.getTop() - layoutDone.getBottom() - flickerView.getHeight());
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                flickerView.setTranslationY(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Reveals the degree text set in doWork, then continues the chain.
                findViewById(R.id.current_description).setVisibility(View.VISIBLE);
                findViewById(R.id.current_degree_centigrade).setVisibility(View.VISIBLE);
                startRotationAnimation();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        animator.start();
    }

	final void startRotationAnimation() {
		ValueAnimator animator = ValueAnimator.ofInt(0, 45);
		animator.setDuration(500);
		// Tension 5 makes the rotation pass 45 degrees before settling; alpha follows the angle as
		// value/45.
		animator.setInterpolator(new OvershootInterpolator(5.0f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				int animatedValue = (int) animation.getAnimatedValue();
				rotationView.setRotation(animatedValue);
				float alpha = animatedValue / 45.0f;
				rotationView.setAlpha(alpha);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(final Animator animation) {
				rotationView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				twinkleView.setVisibility(View.VISIBLE);
				// Scales the twinkle view 0 to 1 and back to 0 over one second while it spins with
				// rotate_anim2.
				ValueAnimator animator1 = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
				animator1.setDuration(1000);
				animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {
						float animatedValue = (float) animation.getAnimatedValue();
						twinkleView.setScaleX(animatedValue);
						twinkleView.setScaleY(animatedValue);
					}
				});
				animator1.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(final Animator animation) {
						final Animation anim = AnimationUtils.loadAnimation(CoolDeviceResultActivity.this,
								R.anim.rotate_anim2);
						twinkleView.startAnimation(anim);
					}
					
					@Override
					public void onAnimationRepeat(final Animator animation) {
					}
					
					
					@Override
					public void onAnimationEnd(final Animator animation) {
						twinkleView.setVisibility(View.GONE);
						slideInResultView();
					}
					
					@Override
					public void onAnimationCancel(final Animator animation) {
					}
					
				});
				animator1.start();
			}
			
			@Override
			public void onAnimationCancel(final Animator animation) {
			}
			
		});
		animator.start();
	}

	final void slideInResultView() {
		// The animated values become adView's translationY, moving from resultView's bottom
		// coordinate to its top over 800 ms after a 100 ms delay.
		int startY = resultView.getBottom() - (int) slideOffset;
		ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, resultView.getTop());
		valueAnimator.setDuration(800);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				adView.setVisibility(View.VISIBLE);
				int animatedValue = (int) animation.getAnimatedValue();
				// A zero-duration animation applies each frame's translation at once.
				adView.animate().translationY(animatedValue).setDuration(0).start();
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(final Animator animation) {
				resultView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(final Animator animation) {
				resultView.setVisibility(View.GONE);
				// The countdown begins only here, at the end of the whole chain.
				startCountdownIfHot();
			}
				
			@Override
			public void onAnimationCancel(final Animator animation) {
			}
		});
		valueAnimator.setStartDelay(100);
		valueAnimator.start();
	}

	@Override
	public void onBackPressed()
	{
		exitAndRestore();
	}
    
    @Override
	protected void onDestroy()
    {
		super.onDestroy();
		// Stops the per-second task from touching views of a destroyed activity.
		TaskExecutor.removeScheduledTask(temperatureTask);
		isShowing = false;
		// The value is truncated for the event, so 44.9 becomes 44.
		EventBus.getDefault().post(new IdHolder((long)currentTemperature));
	}
}

/*
 * Manages the floating overlay windows drawn over a running game: a draggable ball that opens a
 * full-screen menu, a speed panel, a recording control bar with a countdown, a recording status
 * bar with an elapsed-time counter, and a screenshot bar. A single lazily created instance
 * registers itself on the default EventBus. Each add/remove pair checks its own shown flag, so
 * calling one twice does nothing the second time. addControllerView refuses to show the ball while
 * any panel, a pending shot, a recording or a root check is active, so each panel hands control
 * back by removing itself and then calling it. Other components steer this class through posted
 * events, and it posts speed levels, quality flags, elapsed times and durations back out.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.CountHolder;
import com.quick.gamebooster.model2.DurationConfig;
import com.quick.gamebooster.model2.HighQualityFlag;
import com.quick.gamebooster.model2.TimeConfig;
import com.quick.gamebooster.model2.ControllerShowEvent;
import com.quick.gamebooster.model2.RecordFinishedEvent;
import com.quick.gamebooster.model2.RecordStopEvent;
import com.quick.gamebooster.model2.HideModeConfig;
import com.quick.gamebooster.model2.HideConfig;
import com.quick.gamebooster.model2.WindowConfig;
import com.quick.gamebooster.model2.LongPressConfig;
import com.quick.gamebooster.model2.ResultIntent;
import com.quick.gamebooster.model2.ShowFlag;
import com.quick.gamebooster.model2.PauseFlag;
import com.quick.gamebooster.model2.ShootDoneEvent;
import com.quick.gamebooster.model2.NamedInt;
import com.quick.gamebooster.model2.RecordSettingEvent;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.RootChecker;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.ToastHelper;
import com.quick.gamebooster.view.FloatBall;

import app.rootguard.RootGuard;
import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnKeyListener so the focusable menu window can close itself when BACK or HOME is
 * pressed.
 */
public class InGameViewManager implements OnKeyListener {

	/**
	 * Always the application context, because the constructor calls getApplicationContext. It is
	 * used for inflating layouts, system services, resources and toasts.
	 */
	Context context;

	/**
	 * Created on demand in addControllerView and set back to null in removeControllerView, so its
	 * last position is copied into controllerX/Y before it is dropped.
	 */
	private FloatBall controllerView;

	private ViewGroup menuView;
	private ViewGroup speedView;

	private ViewGroup recordView;

	ViewGroup shootView;

	ViewGroup recordCtrlView;

	/**
	 * Fetched lazily: every add and remove method checks it for null before use.
	 */
	private static WindowManager windowManager;

	/**
	 * Rebuilt from scratch for each window that is added, so it only ever holds the parameters of
	 * the most recently added window.
	 */
	private static LayoutParams layoutParams;

	private final int invalidId = -1;

	private boolean controllerShown = false;

	/**
	 * The recording countdown started by startTimeClock. Any earlier countdown is cancelled before
	 * a new one replaces it.
	 */
	private CountDownTimer countdownTimer;

	/**
	 * Non-null only while the idle timer started by startNotifyTimer is pending.
	 * cancleNotifyCationSeviceTimeClock sets it back to null.
	 */
	private CountDownTimer notifyTimer;

	/**
	 * 2 * 60 * 1000 = 120000 ms, so the idle timer finishes after two minutes.
	 */
	private static int notifyTimeout = 2 * 60 * 1000;

	boolean menuShown = false;

	private boolean recordShown = false;

	private boolean shootShown = false;

	private boolean recordCtrlShown = false;

	private boolean speedShown = false;

	/**
	 * Holds the quality value most recently posted through setRecordHd.
	 */
	boolean recordHd = false;
	/**
	 * Flips on every pause-button tap. While true, the next tap posts PauseFlag(true).
	 */
	boolean soundEnabled = true;

	private Timer recordTimer;

	private static InGameViewManager instance = null;

	/**
	 * True while the speed menu's root check is in flight. It blocks addControllerView, and the UI
	 * callback reads it to decide whether it should still act.
	 */
	boolean rootChecking = false;


	/**
	 * Keeps the context from the first call only. Later calls ignore their argument until
	 * unregister clears the instance.
	 */
	public static InGameViewManager initInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			instance = new InGameViewManager(context);
			return instance;
		}
	}

	private InGameViewManager(Context context) {
		this.context = context.getApplicationContext();
		// The isRegistered check matters because EventBus throws if the same subscriber registers
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Counts only visible windows. recording and shootPending alone do not make this true.
	 */
	public boolean isWorking() {
		return controllerShown || menuShown || recordCtrlShown
				|| recordShown || shootShown || speedShown;
	}

	/**
	 * Clears the singleton so the next initInstance builds a new one. Windows that are already
	 * added are left in place.
	 */
	public void unregister() {
		instance = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Pushes the LocaleManager locale into the application resources, so layouts inflated right
	 * afterwards use the chosen language.
	 */
	private void applyLocale() {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = LocaleManager.get().getLocale();
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(config, dm);
	}

	public void addMenuView() {
		if (menuShown) {
			return;
		}

		applyLocale();

		Logger.logDebug("InGameViewManager", "Add Menu View");

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = (ViewGroup) inflater.inflate(R.layout.layout_ingame_menu,
				null);
		// Touch-mode focus lets the menu receive key events, which onKey needs to handle BACK and
		// HOME.
		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(this);

		if (windowManager == null)
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		// Full-screen, focusable window centred on screen. Tapping the background,
		// content_layout, closes the menu just like menuHome does.
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.TRANSPARENT;
		// Zero flags, unlike the other windows here, which use FLAG_NOT_FOCUSABLE. The menu
		// therefore takes focus and key input.
		layoutParams.flags = 0;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		windowManager.addView(menuView, layoutParams);
		menuShown = true;

		menuView.findViewById(R.id.menuHome)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						removeMenuView();
						addControllerView();
					}
				});

		menuView.findViewById(R.id.content_layout).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						removeMenuView();
						addControllerView();
					}
				});

		// Hides the menu and the ball, then runs the root check through TaskExecutor.schedule. The
		// result comes back to the UI thread through runOnUiThread.
		menuView.findViewById(R.id.menuSpeed).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Statistics.logAction(30);
						removeMenuView();
						removeControllerView();
						rootChecking = true;
						TaskExecutor.schedule(10, new Runnable() {

							@Override
							public void run() {
								// Without root support, a toast is shown and the menu is reopened
								// on the UI thread.
								if (!RootChecker.isRootSupport()) {
									TaskExecutor
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															context,
															context.getResources().getString(R.string.no_root_support),
															Toast.LENGTH_SHORT)
															.show();
													addMenuView();
													rootChecking = false;
												}
											});
									rootChecking = false;
									return;
								}
								// RootGuard.guard receives the current package label. Its boolean
								// result is logged as a statistics event, then decides which view
								// to open.
								final boolean result = RootGuard.guard(
										ApplicationEx.getInstance().sPlaceholderLabel, ApplicationEx.getInstance());
								TaskExecutor.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Statistics.onStartSession(ApplicationEx
												.getInstance());
										Map<String, String> map = new HashMap<String, String>();
										map.put("错误码", String.valueOf(result));
										Statistics.logEvent(
												"使用变速器功能", map);
										Statistics.onEndSession(ApplicationEx
												.getInstance());

										// Acts only while the check is still marked as in flight.
										// It then clears the mark so addControllerView is allowed
										// again.
										if(!rootChecking) {
											return;
										}

										rootChecking = false;

										// On success the speed panel opens. On failure the ball
										// returns and a toast explains why.
										if (result) {
											addSpeedView();
										}else {
											addControllerView();
											Toast.makeText(
													context,
													context.getResources().getText(R.string.get_root_fail),
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
							}
						});
					}
				});

		menuView.findViewById(R.id.menuRecord).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Below API 21 only a toast is shown, and the menu stays open.
						if (Build.VERSION.SDK_INT < 21) {
							ToastHelper.show(context.getResources().getString(R.string.unsupport_version_action));
							return;
						}
						Statistics.onStartSession(ApplicationEx.getInstance());
						Statistics.logAction(29);
						// Recording is started by posting ShowFlag(true). This click adds no
						// recording window itself; it only clears the menu and the ball.
						EventBus.getDefault()
								.post(new ShowFlag(true));
						Map<String, String> map = new HashMap<>();
						map.put("软件名称", ApplicationEx.getInstance().sPlaceholderLabel);
						Statistics.logEvent("录屏", map, true);

						removeMenuView();
						removeControllerView();
					}
				});

		menuView.findViewById(R.id.menuScreenShoot).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (Build.VERSION.SDK_INT < 21) {
							ToastHelper.show(context.getResources().getString(R.string.unsupport_version_action));
							return;
						}
						Statistics.logAction(28);
						// recordMode false marks the RecordSettingEvent as a screenshot request,
						// whereas img_start sets it true for video. shootPending keeps the ball
						// blocked until userRejectRecordOrShot or removeShootView clears it.
						ApplicationEx.getInstance().unusedHelper.recordMode = false;
						EventBus.getDefault().post(
								new RecordSettingEvent());

						removeMenuView();
						shootPending = true;
					}
				});

		// The menu replaces the ball. Any pending idle timer is cancelled because an overlay is in
		// use again.
		removeControllerView();
		cancleNotifyCationSeviceTimeClock();
	}

	/**
	 * Clears both pending flags so addControllerView can show the ball again.
	 */
	public void userRejectRecordOrShot() {
		recording = false;
		shootPending = false;
	}

	boolean recording = false;

	boolean shootPending = false;

	/**
	 * The -1 values mean no saved position. addControllerView then skips setStartPosition, so
	 * FloatBall uses its own default. Speed is also reset to normal.
	 */
	public void resetControllerPosition() {
		controllerX = -1;
		controllerY = -1;
		controllerLandscape = false;

		clearSpeedData();
	}

	public void removeMenuView() {
		if (!menuShown) {
			return;
		}
		Logger.logDebug("InGameViewManager", "Remove Menu View");
		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		windowManager.removeViewImmediate(menuView);
		menuShown = false;
	}

	/**
	 * NOT_TOUCH_MODAL together with NOT_FOCUSABLE lets touches outside the bottom panel reach the
	 * game and keeps key input away from the panel.
	 */
	public void addSpeedView() {
		if (speedShown) {
			return;
		}

		applyLocale();

		Logger.logDebug("InGameViewManager", "Add speed View");

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		speedView = (ViewGroup) inflater.inflate(
				R.layout.layout_ingame_speed, null);

		speedView.setFocusableInTouchMode(true);

		if (windowManager == null)
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.x = 0;
		layoutParams.y = 0;
		windowManager.addView(speedView, layoutParams);
		speedShown = true;

		speedView.findViewById(R.id.tvCancle).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						removeSpeedView();
						addControllerView();
					}
				});

        speedView.findViewById(R.id.ivQuit).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        removeSpeedView();
                        addControllerView();
                    }
                });

		speedView.findViewById(R.id.ivSub).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// adjustSpeed clamps the level. A new level is posted only while speed is
						// enabled, so the game stays at level 1 while the toggle is off.
						adjustSpeed(false);
						if (speedEnabled) {
							EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, speedLevel));
						}
					}
				});

		final TextView content = (TextView) speedView.findViewById(R.id.tvContent);
		// Shows the display value, for example level 12 as "20X".
		content.setText(getSpeedShowLevel(speedLevel) + "X");

		speedView.findViewById(R.id.ivAdd).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						adjustSpeed(true);
						if (speedEnabled) {
							EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, speedLevel));
						}
					}
				});

		final View stateView = speedView.findViewById(R.id.ivState);
		// On opening, posts the effective speed: speedLevel when enabled, otherwise 1.
		if (speedEnabled) {
			stateView.setSelected(true);
			EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, speedLevel));
		} else {
			stateView.setSelected(false);
			EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, 1));
		}
		stateView.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (speedEnabled) {
							speedEnabled = false;
							stateView.setSelected(false);
							EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, 1));
						}else {
							speedEnabled = true;
							stateView.setSelected(true);
							EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, speedLevel));
						}
					}
				});

		// Removing the menu and the ball after adding the panel means the panel fully replaces
		// them.
		removeMenuView();
		removeControllerView();
		cancleNotifyCationSeviceTimeClock();
	}

	public void removeSpeedView() {
		if (!speedShown) {
			return;
		}
		Logger.logDebug("InGameViewManager", "Remove Menu View");
		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		windowManager.removeViewImmediate(speedView);
		speedShown = false;
	}

	public void addControllerView() {
		// The idle timer is cancelled first, even when the ball then turns out to be blocked.
		cancleNotifyCationSeviceTimeClock();

		if (!ApplicationEx.getInstance().floatBubbleEnabled) {
			return;
		}

		if (AppLockManager.getInstance().isGameLockState()) {
			return;
		}

		// The ball stays hidden while any other overlay, a recording, a pending shot or a root
		// check is active.
		if (controllerShown || menuShown || recording || shootPending
                || recordCtrlShown || speedShown || rootChecking) {
			Logger.logDebug("InGameViewManager",
					"addNetworkMonitorControllerView Fail "
							+ controllerShown + " " + recording + " "
							+ shootPending);
			return;
		}

		Logger.logDebug("InGameViewManager",
				"addNetworkMonitorControllerView");

		if (controllerView == null) {
			controllerView = new FloatBall(context);
			controllerView.setImageResource(R.drawable.float_tools);
		}

		// A position is restored only if removeControllerView saved both coordinates.
		if (controllerY!=-1&&controllerX!=-1) {
			controllerView.setStartPosition(controllerX, controllerY, controllerLandscape);
		}
		controllerView.show();
		// Tapping the ball toggles the menu. addMenuView then removes the ball itself.
		controllerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Statistics.logAction(27);
				if (!menuShown)
					addMenuView();
				else
					removeMenuView();
			}
		});
		controllerShown = true;
		EventBus.getDefault().post(new ControllerShowEvent());
	}

	private int controllerX = -1;
	private int controllerY = -1;
	private boolean controllerLandscape = false;

	/**
	 * Sets level 1 and enabled, then posts level 1 so the game returns to normal speed.
	 */
	public void clearSpeedData() {
		removeSpeedView();
		speedLevel = 1;
		speedEnabled = true;
		EventBus.getDefault().post(new NamedInt(ApplicationEx.getInstance().sPlaceholderLabel, speedLevel));
	}

	public void removeControllerView() {
		if (!controllerShown) {
			return;
		}

		// The position and orientation are saved before the ball is discarded, so the next
		// addControllerView can put it back in the same place.
		controllerX  = controllerView.getLastLocationX();
		controllerY  = controllerView.getLastLocationY();
		controllerLandscape = controllerView.isLandscape();

		Logger.logDebug("InGameViewManager", "removeNetworkMonitorControllerView: " + controllerX + " " + controllerY + " " + controllerLandscape);

		controllerView.hide();
		controllerView = null;
		controllerShown = false;
	}

	public void removeRecordCtrlView() {
		if (!recordCtrlShown) {
			return;
		}

		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		// The flag is cleared before removeViewImmediate, which is the reverse order of the other
		// remove methods.
		recordCtrlShown = false;
		windowManager.removeViewImmediate(recordCtrlView);
	}

	public void addRecordCtrlView() {
		if (recordCtrlShown) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		recordCtrlView = (ViewGroup) inflater.inflate(
				R.layout.layout_ingame_record_ctrl, null);

		if (windowManager == null)
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		// Placed at the top centre. It is not focusable, so the game keeps its touch and key
		// input.
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		windowManager.addView(recordCtrlView, layoutParams);
		recordCtrlShown = true;

		this.countdownAnimation = AnimationUtils.loadAnimation(
				ApplicationEx.getInstance(), R.anim.count_down_exit);
		countdownAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Each countdown tick restarts this animation. When it ends while the text shows "1",
			// the text changes to "GO".
			@Override
			public void onAnimationEnd(Animation animation) {
				TextView view = (TextView) recordCtrlView
						.findViewById(R.id.countdown_num);
				if (view.getText().equals("1")) {
					view.setText("GO");
				}
			}
		});

		recordCtrlView.findViewById(R.id.img_start).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Hides the start panel and marks the request as video, then posts
						// RecordSettingEvent.
						recordCtrlView.findViewById(R.id.rel_record).setVisibility(
								View.INVISIBLE);
						ApplicationEx.getInstance().unusedHelper.recordMode = true;
						EventBus.getDefault().post(
								new RecordSettingEvent());
					}
				});

		recordCtrlView.findViewById(R.id.btn_on_off).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						removeRecordCtrlView();
						addControllerView();
					}
				});

		final View frequencyLayout = recordCtrlView
				.findViewById(R.id.lin_frequency);
		final TextView frequency = (TextView) recordCtrlView
				.findViewById(R.id.btn_frequency);
		// Posts the stored quality once at setup, so listeners start in step with the saved
		// choice.
		if (ApplicationEx.getInstance().getRecordHD()) {
			recordHd = true;
			setRecordHd(true);
		} else {
			recordHd = false;
			setRecordHd(false);
		}
		// Each tap flips the quality and posts it. The label itself is only updated by
		// switchRecordViewHQ.
		frequencyLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordHd) {
					setRecordHd(false);
				} else {
					setRecordHd(true);
				}
			}
		});
	}

	/**
	 * Posts the new flag first and then records it locally.
	 */
	final void setRecordHd(boolean b) {
		EventBus.getDefault().post(new HighQualityFlag(b));
		recordHd = b;
	}

	public void addRecordView() {
		if (recordShown) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		recordView = (ViewGroup) inflater.inflate(
				R.layout.layout_ingame_record, null);

		if (windowManager == null)
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		windowManager.addView(recordView, layoutParams);
		recordShown = true;

		recordView.findViewById(R.id.rel_record_stop).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Statistics.endTimedEvent("录屏");
						Statistics.onEndSession(ApplicationEx.getInstance());
						stopRecord(false);
					}
				});

		recordView.findViewById(R.id.rel_record_pause).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						if (soundEnabled) {
							EventBus.getDefault().post(new PauseFlag(true));
							soundEnabled = false;
						} else {
							EventBus.getDefault().post(new PauseFlag(false) );
							soundEnabled = true;
						}
					}
				});

		// java.util.Timer runs on its own thread every 1000 ms, starting immediately. Each run
		// increments elapsedSeconds and posts TimeConfig, which onEventMainThread(TimeConfig)
		// turns into text on the main thread.
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {
			// Captures the timer this task belongs to. Once recordTimer points at another timer or
			// is null, ticks from this task stop posting.
			private final Timer owner = recordTimer;

			public void run() {
				// Locks the same monitor as endRecording, so a tick cannot interleave with the
				// final duration post and the reset.
				synchronized (InGameViewManager.this) {
					// The first run posts 1, so 65 unpaused runs display 01:05.
					if (!paused && recordTimer == owner) {
						EventBus.getDefault().post(
								new TimeConfig().setTime(++elapsedSeconds));
					}
				}
			}
		}, 0, 1000);

		cancleNotifyCationSeviceTimeClock();
	}

	/**
	 * Requires addRecordView to have inflated recordView. Pausing only freezes the counter;
	 * resuming also resets the button icon.
	 */
	public void pauseRecordView(boolean pause) {
		ImageView mPauseBtn = (ImageView) recordView
				.findViewById(R.id.btn_pause);
		if (pause) {
			pauseTimer(true);
		} else {
			mPauseBtn.setImageResource(R.drawable.ico_play_pause);

			pauseTimer(false);
		}
	}

	/**
	 * Persists the quality and updates its label, but only while the control bar is shown.
	 */
	public void switchRecordViewHQ(boolean isHQ) {
		if (recordCtrlShown) {
			TextView tv = (TextView) recordCtrlView
					.findViewById(R.id.btn_frequency);
			if (isHQ) {
				ApplicationEx.getInstance().setRecordHD(true);
				tv.setText(context.getResources().getString(R.string.video_quality_hd));
			} else {
				ApplicationEx.getInstance().setRecordHD(false);
				tv.setText(context.getResources().getString(R.string.video_quality_sd));
			}
		}
	}

	public void removeShootView() {
		if (!shootShown)
			return;

		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		windowManager.removeViewImmediate(shootView);

		// Clears shootPending so the ball is allowed again, then posts RecordFinishedEvent.
		shootPending = false;
		shootShown = false;
		EventBus.getDefault().post(
				new RecordFinishedEvent());
	}

	public void addShootView() {
		if (shootShown)
			return;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		shootView = (ViewGroup) inflater.inflate(R.layout.layout_ingame_shoot,
				null);

		if (windowManager == null)
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		windowManager.addView(shootView, layoutParams);
		shootShown = true;

		shootView.findViewById(R.id.menuStopShoot).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						shootPending = false;
						removeShootView();
						addControllerView();
					}
				});

		shootView.findViewById(R.id.menuShoot).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Hides the menu and the shot bar before the capture, then posts
						// ShootDoneEvent 50 ms later on the view's handler. This method never
						// makes them visible again.
						setViewsHidden(true);
						shootView.invalidate();
						shootView.postDelayed(new Runnable() {
							public void run() {
								EventBus.getDefault().post(
										new ShootDoneEvent());
							}
						}, 50);

						Statistics.onStartSession(ApplicationEx.getInstance());
						Map<String, String> map = new HashMap<>();
						map.put("软件名称", ApplicationEx.getInstance().sPlaceholderLabel);
						Statistics.logEvent("截屏", map);
						Statistics.onEndSession(ApplicationEx.getInstance());
					}
				});

		cancleNotifyCationSeviceTimeClock();
	}

	/**
	 * Does nothing unless the recording bar is shown. endRecording must run before recordShown is
	 * cleared, because it checks that same flag.
	 */
	final void stopRecord(boolean mature) {
		if (recordShown) {
			if (windowManager == null) {
				windowManager = (WindowManager) context.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
			}
			windowManager.removeViewImmediate(recordView);
			endRecording(mature);
			recordShown = false;
			recording = false;
			// RecordStopEvent is posted here only when the float bubble is disabled.
			if (!ApplicationEx.getInstance().floatBubbleEnabled) {
				EventBus.getDefault().post(
						new RecordStopEvent());
			}
		}
	}

	/**
	 * The parameter receives stopRecord's mature argument and is sent as the error flag.
	 */
	private void endRecording(boolean error) {
		if (recordShown) {
			synchronized (this) {
				// The duration is pre-decremented, so after 65 ticks the posted value is 64.
				EventBus.getDefault().post(
						new DurationConfig().setDuration(--elapsedSeconds)
								.setError(error));

				if (recordTimer != null) {
					recordTimer.cancel();
				}
				recordTimer = null;
				// The counter is reset inside the lock, so the next recording starts from zero.
				elapsedSeconds = 0;
			}
			// recording is cleared before addControllerView; otherwise that call would refuse to
			// show the ball.
			recording = false;
			addControllerView();
		}
	}

	boolean paused;

	/**
	 * The timer keeps firing but skips its ticks while this is true, so elapsedSeconds stays where
	 * it is.
	 */
	public void pauseTimer(boolean pause) {
		paused = pause;

	}

	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.US);

	int elapsedSeconds = 0;

	final void setViewsHidden(boolean b) {
		// INVISIBLE keeps the windows attached and laid out. Neither the ball nor the speed panel
		// is affected.
		final int visibility = b ? View.INVISIBLE : View.VISIBLE;
		if (menuView != null) {
			menuView.setVisibility(visibility);
		}
		if (shootView != null) {
			shootView.setVisibility(visibility);
		}
	}

	/**
	 * Same as setViewsHidden, but also hides or shows the ball.
	 */
	private void applyHideMode(boolean b) {
		setViewsHidden(b);
		if (controllerView != null) {
			controllerView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
		}
		Logger.logDebug("controller", "" + b);
	}

	public void onEventMainThread(HideModeConfig config) {
		setViewsHidden(config.getHideMode());
	}

	public void onEventMainThread(HideConfig config) {
		applyHideMode(config.hide);
	}

	/**
	 * Removes every overlay except the recording bar, then starts the two-minute idle timer.
	 */
	public void onEventMainThread(WindowConfig config) {
		removeControllerView();
		removeMenuView();
		removeShootView();
		removeRecordCtrlView();
		removeSpeedView();
		startNotifyTimer();
	}

	Animation countdownAnimation;

	/**
	 * Requires recordCtrlView to be inflated by addRecordCtrlView. Restarting cancels the previous
	 * countdown.
	 */
	public void startTimeClock(final int requestCode, final Intent data) {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		final TextView view = (TextView) recordCtrlView
				.findViewById(R.id.countdown_num);
		view.setVisibility(View.VISIBLE);
		countdownTimer = new CountDownTimer(4 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				final TextView view = (TextView) recordCtrlView
						.findViewById(R.id.countdown_num);
				view.setVisibility(View.VISIBLE);
				// Shows whole seconds left by integer division, for example 2900 ms as "2".
				view.setText("" + millisUntilFinished / 1000);
				InGameViewManager.this.countdownAnimation.reset();
				view.startAnimation(InGameViewManager.this.countdownAnimation);
			}

			@Override
			public void onFinish() {
				final TextView view = (TextView) recordCtrlView
						.findViewById(R.id.countdown_num);
				view.setVisibility(View.GONE);

				// Passes the request code and data on through ResultIntent. Setting recording then
				// keeps the ball hidden.
				EventBus.getDefault().post(
						new ResultIntent(requestCode, data));
				recording = true;
			}
		}.start();
	}

	private void startNotifyTimer() {
		// Starts only when no idle timer is pending and nothing is recording. Every add method
		// cancels it.
		if (notifyTimer == null && !recording) {

			notifyTimer = new CountDownTimer(notifyTimeout, 30 * 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// After 120000 ms it posts RecordStopEvent, unless recording has begun. The
					// 30-second ticks do nothing.
					if (!recording) {
						EventBus.getDefault().post(
								new RecordStopEvent());
					}
				}
			}.start();
		}

	}

	public void cancleNotifyCationSeviceTimeClock() {
		if (notifyTimer != null) {
			notifyTimer.cancel();
			notifyTimer = null;
		}
	}

	/**
	 * stopRecord(true) reports the duration with its error flag set to true. The addControllerView
	 * call afterwards returns early if endRecording has already shown the ball.
	 */
	public void onEventMainThread(CountHolder event) {
		stopRecord(true);
		addControllerView();
	}

	public void onEventMainThread(TimeConfig config) {
		int time = config.getTime();

		// Splits the seconds into minutes and seconds, padded to two digits: 125 becomes 02:05,
		// and 6000 becomes 100:00.
		int minute = time / 60;
		int second = time - minute * 60;

		StringBuilder sb = new StringBuilder();
		if (minute < 10) {
			sb.append("0");
		}

		sb.append(minute);
		sb.append(":");

		if (second < 10) {
			sb.append("0");
		}

		sb.append(second);

		// Requires recordView to have been inflated by addRecordView.
		TextView timerV = (TextView) recordView
				.findViewById(R.id.record_time);
		timerV.setText(sb.toString());
	}

	public void onEventMainThread(LongPressConfig config) {
		// A false long-press flag clears every overlay except the recording bar. Unlike
		// WindowConfig, it starts no idle timer.
		if(!config.longPress) {
			removeControllerView();
			removeMenuView();
			removeShootView();
			removeRecordCtrlView();
			removeSpeedView();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == menuView) {
			if (menuView.getVisibility() == View.VISIBLE) {
				// Acts on any action other than UP, so key repeats also arrive here.
				// removeMenuView's guard makes those repeats harmless.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME)
						&& event.getAction() != KeyEvent.ACTION_UP) {
					removeMenuView();
					removeSpeedView();
					addControllerView();
				}
			}
		}
		// Returns false, so the key event is never consumed and still passes on.
		return false;
	}

    boolean speedEnabled = true;

    /**
     * Forwards straight to RootGuard.setTimeVelocity with the given package and level.
     */
    public void setSpeedLevel(String pname, int level) {
        RootGuard.setTimeVelocity(pname, level);
    }

	int speedLevel = 1;//取值1-20

	/**
	 * Clamps to the range 1 to 20. At either bound it returns before updating the label.
	 */
	final void adjustSpeed(boolean plus) {
		if (plus) {
			if (speedLevel >= 20) {
				speedLevel = 20;
				return;
			}
			speedLevel = ++speedLevel;
		}else{
			if (speedLevel <= 1) {
				speedLevel = 1;
				return;
			}
			speedLevel = --speedLevel;
		}
		if(speedView!=null){
			final TextView content= (TextView)speedView.findViewById(R.id.tvContent);
			content.setText(getSpeedShowLevel(speedLevel) + "X");
		}
	}

	/**
	 * Levels 1 to 10 are shown as they are. Levels 11 to 20 map to 10, 20, and so on up to 100: 11
	 * shows 10, 15 shows 50 and 20 shows 100, so both 10 and 11 show as 10.
	 */
	public int getSpeedShowLevel(int level) {
		return level > 10 ? (level - 10)*10 : level;
	}
}

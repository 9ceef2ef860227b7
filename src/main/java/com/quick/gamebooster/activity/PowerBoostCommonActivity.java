/*
 * Scans for apps to stop, shows them with estimated memory and CPU shares, then force-stops the
 * chosen ones one at a time. dowork builds the list off the UI thread, waits until at least four
 * seconds have passed, and sends message 0 so uiHandler can show the counts. The stop button goes
 * through startBoost, which either asks for the accessibility permission or calls beginStop.
 * beginStop moves rootView into a full-screen window overlay and starts doStop. Each callback from
 * PowerAccessibilityService, or each BoostEvent, sends message 2, which drops the head of
 * stopQueue and either stops the next app or opens the result screen. items, stopQueue and
 * stopTask are shared between threads, and the code synchronizes on stopTask around them.
 */
package com.quick.gamebooster.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.NamedCount;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model.TrafficRecord;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.BoostEvent;
import com.quick.gamebooster.model2.CleanRequestEvent;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.traffic.WhiteListManager;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.ConstantTables;
import com.quick.gamebooster.util.CryptoHelper;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.ProcessUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.view.PowerBoostProgressBar;
import com.quick.gamebooster.view.dialog.ChoiceListener;
import com.quick.gamebooster.view.dialog.FeatureDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PowerBoostCommonActivity extends AnimatedScanActivity {

	private static final String TAG = "PowerBoostCommonActivity";
	/**
	 * Read from the "boost_type" extra: 0 is lag fix, 1 and 2 set different titles. It is also the
	 * key into dialogTypeNames for analytics.
	 */
	public int boostType;
	/**
	 * TrafficRecord entries shown in the grid and handed whole to the result activity.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Active records waiting to be stopped; the head is always the app currently being stopped.
	 */
	ArrayList stopQueue = new ArrayList();
	/**
	 * First holds running process names from collectTargetApps; filterWhitelist then replaces it
	 * with deduplicated package names.
	 */
	private List packageList = new ArrayList();
	/**
	 * Serves as the lock for queue updates and holds the record being stopped, so message 2 knows
	 * what to remove.
	 */
	PowerBoostCommonRefresher stopTask = new PowerBoostCommonRefresher(this);
	private boolean callbackRegistered = false;
	/**
	 * Counts progress ticks from 0 toward 100; reset on each progressBarAnim restart.
	 */
	int progressCount = 0;
	/**
	 * True from beginStop until showResult; while set, back presses and the back button are
	 * ignored.
	 */
	boolean stopping = false;
	/**
	 * Sum of every record's start value in bytes; the denominator for CPU shares.
	 */
	private long totalMemory;
	private long cpuPercent;
	ViewGroup rootView;
	WindowManager windowManager;
	TextView numText;
	TextView allNumText;
	LinearLayout numLayout;
	private GridView gridView;
	ImageView appIcon;
	Timer progressTimer;
	private WindowManager.LayoutParams layoutParams;
	PowerBoostCommonAdapter adapter;
	PowerBoostProgressBar progressBar;
	Animation slideInAnim;
	/**
	 * Passed as the package list to collectTargetApps; when it is null, the auto-start list is
	 * scanned instead.
	 */
	private String[] packageNames;
	private TextView powerStopText;
	private TextView normalStopText;
	Context context;
	/**
	 * 5 for lag fix, 6 or 7 for boost types 1 and 2; it selects the FeatureDialog variant.
	 */
	private int scanType;
	/**
	 * Static so it can be read without an instance; set for type 0 and reset in onDestroy.
	 */
	public static boolean lagFixMode = false;
	public static String lagFixWhitelist = "";
	private FeatureDialog dialog;
	/**
	 * Maps boostType 0 and 1 to the label sent with permission-dialog analytics events.
	 */
	private static Map dialogTypeNames;
	private ActivityManager activityManager = (ActivityManager) ApplicationEx
			.getInstance().getSystemService(ACTIVITY_SERVICE);
	public String whitelistPackage = "";
	private LinearLayout container;

	static {
		dialogTypeNames = new HashMap() {
			{
				put(0, "卡顿修复授权对话框");
				put(1, "游戏报告最佳化授权对话框");
			}
		};
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The isRegistered guard stops a repeated init from registering twice, which EventBus
		// rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Must come before applyLanguageSetting, whose listeners use rootView and powerStopText
		// created here.
		init();
		applyLanguageSetting();
	}

	@Override
	protected View getContentView(ViewGroup rootView) {
		// Inflated with attach set to false so the caller decides where the container view goes.
		return (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_netspeed_stop_container, rootView, false);
	}

	@Override
	protected void dowork() {

		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		long start = System.currentTimeMillis();

		items.clear();
		packageList.clear();
		// Running processes that match candidate packages go into items as records; the unmatched
		// process names are returned.
		packageList = collectTargetApps(this, items, packageNames, 0);
		filterWhitelist();
		// Each package that survives filtering becomes an extra active record after the matched
		// ones.
		fillBoostList();
		adapter.setData(items);
		calcMemory();

		calcCpuWeights();
		long end = System.currentTimeMillis();
		// Pads the scan to four seconds: a 1500 ms scan sleeps 2500 ms, and a scan over 4000 ms
		// does not sleep.
		long time = 4000 - (end - start);
		if (time > 0)
			SystemClock.sleep(time);

		// Hands control back to the main thread, where message 0 runs refreshResultView.
		uiHandler.obtainMessage(0).sendToTarget();
	}

	/**
	 * Wires the back and stop buttons; back only finishes when no stop is in progress.
	 */
	private void applyLanguageSetting() {

		rootView.findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!stopping) {
							finish();
						}
					}
				});
		powerStopText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startBoost();
			}
		});

	}

	public void init() {
		context = this;
		// May be null; filterWhitelist turns an empty or null value into "" before comparing.
		whitelistPackage = getIntent().getStringExtra("whitelist");

		// Inflated with no parent so it can later move between container and the window manager.
		rootView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_boost_common, null);

		container = (LinearLayout) findViewById(R.id.lin_container);
		windowManager = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// 进度扫描的布局
		RelativeLayout layout_scan = (RelativeLayout) findViewById(
				RelativeLayout.class, R.id.layout_scan);
		layout_scan.setVisibility(View.VISIBLE);

		// Kept hidden until refreshResultView has counts to show.
		rootView.findViewById(R.id.relShow).setVisibility(View.INVISIBLE);

		progressBar = (PowerBoostProgressBar) rootView
				.findViewById(R.id.pb_powerboost);
		progressBar.setMaxProgress(100f);
		progressBar.setProgress(0f);
		appIcon = (ImageView) rootView.findViewById(R.id.img_app);
		numLayout = (LinearLayout) rootView.findViewById(R.id.lin_layout_num);

		gridView = (GridView) rootView.findViewById(R.id.gridview_netspeed);
		adapter = new PowerBoostCommonAdapter(PowerBoostCommonActivity.this, items);
		gridView.setAdapter(adapter);

		numText = (TextView) rootView.findViewById(R.id.tv_num);
		allNumText = (TextView) rootView.findViewById(R.id.tv_all_num);
		powerStopText = (TextView) rootView.findViewById(R.id.tv_power_stop);
		normalStopText = (TextView) rootView.findViewById(R.id.tv_normal_stop);
		normalStopText.setVisibility(View.GONE);

		setDataByType();

		// Full-screen, non-focusable, translucent overlay that beginStop uses to keep rootView
		// above other windows while apps are stopped.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.gameboost_slide_in_right);

		if (LionNetworkSpeedBoostActivity.isSupport()
				&& PowerAccessibilityService.isEnabled(this))
			normalStopText.setVisibility(View.GONE);
		addCoverView(rootView);
	}

	/**
	 * The container holds exactly one child: either rootView or its bitmap snapshot.
	 */
	public void addCoverView(View view) {
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * Sets the title, texts and scanType for the boost type. Any other type leaves scanType at 0
	 * and the layout texts unchanged.
	 */
	public void setDataByType() {
		boostType = getIntent().getIntExtra("boost_type", 0);
		switch (boostType) {
		case 1:
		case 2:
			((TextView) rootView.findViewById(R.id.txt_title))
					.setText(1 == boostType ? getString(R.string.protect_state_optimize)
							: getString(R.string.shortcut_title_clean_power_clean));
			allNumText.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_stop_desc))
					.setText(getString(R.string.promote_memory_tips));
			((TextView) rootView.findViewById(R.id.tv_power_stop))
					.setText(getString(R.string.cpu_promote_btn_desc));
			((TextView) rootView.findViewById(R.id.tv_cpu_result))
					.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_cpu_desc))
					.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_cpu_desc))
					.setText(getString(R.string.promote_cpu_tips));

			scanType = (1 == boostType) ? 6 : 7;
			break;
		case 0:
			// The static lag-fix fields are only written on this branch and are cleared again in
			// onDestroy.
			lagFixMode = true;
			lagFixWhitelist = getIntent().getStringExtra("whitelist");
			if (lagFixWhitelist == null)
				lagFixWhitelist = "";
			((TextView) rootView.findViewById(R.id.txt_title))
					.setText(getString(R.string.lag_fix_title));
			allNumText.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tv_stop_desc))
					.setText(getString(R.string.lag_fix_desc));
			((TextView) rootView.findViewById(R.id.tv_power_stop))
					.setText(getString(R.string.fix_immediate));
			this.scanType = 5;
			break;
		default:
			break;
		}
	}

	private void calcMemory() {
		totalMemory = 0;
		// start holds the memory size and accumulates with +=, so each record must start at zero.
		// dowork rebuilds items before this runs.
		for (TrafficRecord tf : (ArrayList<TrafficRecord>) items) {

			// get mem size
			List pids = ProcessUtil.getPidFuzzy(tf.name);
			Iterator it = pids.iterator();
			while (it.hasNext()) {

				int pid = (Integer) it.next();
				tf.start += CryptoHelper.getMemorySizebyPid(this.context, pid);
			}
			// 如果还为0，则随机给予一个大小的内存
			if (tf.start == 0)
				tf.start = Math.round(1024 * 1024 * 100 * Math.random());
			// Accumulates the bytes per record so calcCpuWeights can split the CPU figure by
			// memory share.
			totalMemory = totalMemory + tf.start;
		}

	}

	/**
	 * Picks a total CPU figure from the app count: 1 to 3 apps give 5 to 9, 4 to 8 give 10 to 19,
	 * and 9 or more give 20 to 29. That total is split across records by memory share.
	 */
	private void calcCpuWeights() {
		// 计算CPU占用
		int gameCounts = items.size();
		Random rand = new Random();
		if (gameCounts == 0)
			cpuPercent = 0;

		else if (gameCounts < 4) {
			cpuPercent = 5 + rand.nextInt(5);
		} else if (gameCounts < 9) {
			cpuPercent = 10 + rand.nextInt(10);
		} else {
			cpuPercent = 20 + rand.nextInt(10);
		}

		for (TrafficRecord tf : (ArrayList<TrafficRecord>) items) {
			// A record holding 50 MB of 200 MB total with cpuPercent 12 gets round(0.25 × 12) = 3.
			// With no items the loop never runs, so there is no division by a zero total.
			tf.end = (int) Math
					.round((double) tf.start / (double) totalMemory * (double) cpuPercent);
			// Every listed app shows at least 1 percent, even when its share rounds to 0.
			if (tf.end == 0) {
				tf.end = 1;
			}
		}
	}

	final void startBoost() {
		// Without the accessibility service, a permission dialog is shown instead. A successful
		// grant reaches startBoost again through onActivityResult.
		if (!PowerAccessibilityService.isEnabled(getApplicationContext())) {
			showPermissionDialog(scanType);
		} else if (LionNetworkSpeedBoostActivity.isSupport()
				&& PowerBoostActivity.checkPowerBoostServiceAlive(true))
			beginStop(true);
		else
			beginStop(false);
	}

	private void beginStop(boolean powerClean) {
		stopping = true;

		// Disabling both buttons keeps a second tap from starting another stop pass.
		powerStopText.setEnabled(false);
		normalStopText.setEnabled(false);

		stopQueue.clear();

		// Only records marked active are queued; fillBoostList marks every record it creates as
		// active.
		for (int i = 0; i < items.size(); i++) {
			if (((TrafficRecord) items.get(i)).active) {
				TrafficRecord info = (TrafficRecord) items.get(i);
				stopQueue.add(info);
			}
		}
		// addCoverView first detaches rootView from container and puts a bitmap snapshot in its
		// place. The detach is required because a view that still has a parent cannot be added to
		// the window manager.
		try {
			addCoverView(captureView(rootView));
			windowManager.addView(rootView, layoutParams);
		} catch (Exception e) {
			// If the snapshot or the overlay fails, rootView goes back into the container and
			// stopping carries on without an overlay.
			e.printStackTrace();
			addCoverView(rootView);
		} finally {
			// Runs on both paths, so the callback is registered and doStop starts whether or not
			// the overlay was added.
			PowerAccessibilityService.addCallback(this, callbackReceiver);
			callbackRegistered = true;
			doStop();
		}
	}

	private void showPermissionDialog(int scanType) {
		// Cancels any earlier dialog so only one permission dialog exists at a time.
		if (dialog != null)
			dialog.cancel();
		dialog = new FeatureDialog(this, scanType);
		dialog.setListener(dialogListener);
		dialog.setCancelable(true);
		// Analytics are logged only when the dialog is actually shown.
		if (!isFinishing()) {
			dialog.show();
			Statistics.onStartSession(this);
			Map param = new HashMap();
			param.put("对话框类型", dialogTypeNames.get(this.boostType));
			Statistics.logEvent("引导开启授权页面", param);
			Statistics.onEndSession(this);
		}
	}

	ChoiceListener dialogListener = new ChoiceListener() {

		@Override
		public void onOK() {
			// The granted event is posted 500 ms later, and only when the settings screen could be
			// opened.
			if (PowerAccessibilityService.showAccessibilitySettings(PowerBoostCommonActivity.this)) {
				ApplicationEx.accessibilitySettingsOpened = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault().post(new AccessibilityGrantedEvent());
					}
				}, 500L);
			}

		}

		@Override
		public void onCancel() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Boosting resumes automatically only for request 1586, and only once the service is
		// enabled.
		if (1586 == requestCode
				&& PowerAccessibilityService.isEnabled(getApplicationContext())) {
			startBoost();

			Map param = new HashMap();
			param.put("对话框类型", dialogTypeNames.get(this.boostType));
			Statistics.onStartSession(this);
			Statistics.logEvent("授权成功", param);
			Statistics.onEndSession(this);

		}

	}

	/**
	 * Draws the view at its current size into an ARGB_8888 bitmap wrapped in an ImageView. A view
	 * not yet laid out has zero size, which makes createBitmap throw; beginStop catches that.
	 */
	private View captureView(View view) {
		Bitmap cacheBitmap;
		cacheBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(cacheBitmap);
		view.draw(canvas);
		ImageView snapshot = new ImageView(this);
		snapshot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		snapshot.setImageBitmap(cacheBitmap);
		return snapshot;
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		// Drops pending UI messages first, so no queued step touches views after destruction.
		uiHandler.removeCallbacksAndMessages(null);
		try {
			// Removal fails harmlessly when the overlay was never added or was already removed.
			windowManager.removeViewImmediate(rootView);
		} catch (Exception ignored) {
		}
		try {
			if (callbackReceiver != null && callbackRegistered) {
				PowerAccessibilityService
						.removeCallback(this, callbackReceiver);
				callbackRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lagFixMode = false;
		// Quitting the worker looper ends the thread that stopTask was posted to.
		workHandler.removeCallbacksAndMessages(null);
		workHandler.getLooper().quit();
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		if (!stopping) {
			finish();
		}
	}

	/**
	 * For each completion callback, waits 500 ms on the UI thread, then interrupts the worker
	 * thread and sends message 2. Message 2 ignores the intent, so null arguments are fine.
	 */
	BroadcastReceiver callbackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
			synchronized (stopTask) {
				try {

					TaskExecutor.scheduleTaskOnUiThread(500L, new Runnable() {
						@Override
						public void run() {
							workThread.interrupt();
							uiHandler.obtainMessage(2, intent).sendToTarget();
						}
					});

				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * EventBus calls this on a background thread; it reuses the receiver path with null context
	 * and intent.
	 */
	public void onEventAsync(BoostEvent event) {
		callbackReceiver.onReceive(null, null);
	}

	/**
	 * An empty queue goes straight to the result screen. Otherwise the first app is stopped on the
	 * main thread and stopTask is posted to the worker thread.
	 */
	public void doStop() {
		if (stopQueue.size() == 0) {
			showResult();
		} else {
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Peeks rather than removes. Case 2 of uiHandler removes the entry once it has
					// been stopped.
					TrafficRecord info = (TrafficRecord) stopQueue.get(0);
					stopApp(info);
					try {
						stopTask.running = true;
						workHandler.post(stopTask);
					} catch (Exception e) {

					}
				}

			}, 0);

		}
	}

	/**
	 * Enables the service action, sends message 3 for the icon animation, and records info in
	 * stopTask before force-stopping, so the completion message removes the right record.
	 */
	private void stopApp(TrafficRecord info) {
		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		PowerAccessibilityService.setCando(this, true);
		uiHandler.obtainMessage(3, info).sendToTarget();
		stopTask.info = info;
		AppManagerUtil.forceStopApp(this, info.name, false);
	}

	public void showResult() {

		if (!isFinishing()) {
			// items travels as a Serializable extra, so each TrafficRecord must be serializable
			// for the start to succeed.
			Intent boostIntent = new Intent(this, PowerBoostCommonResultActivity.class);
			boostIntent.putExtra("intent_all_list", items);
			boostIntent.putExtra("boost_type", boostType);
			startActivity(boostIntent);
			// Cleared here so back navigation works again while the one-second delayed cleanup is
			// pending.
			stopping = false;

			// Removes the overlay one second after launching the result activity, then finishes
			// whether or not removal succeeded.
			TaskExecutor.scheduleTaskOnUiThread(1000L, new Runnable() {

				@Override
				public void run() {
					try {
						windowManager.removeViewImmediate(rootView);
					} catch (Exception e) {
					} finally {
						finish();
					}

				}
			});

			EventBus.getDefault().post(new CleanRequestEvent());
		}
	}

	/**
	 * Restarts the bar for each app. After a 500 ms delay the timer ticks every 5 ms, and each
	 * tick sends message 1, so the bar fills in about 500 ms more.
	 */
	public void progressBarAnim() {
		progressBar.setProgress(0f);
		if (progressTimer != null) {
			progressTimer.cancel();
			progressCount = 0;
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (progressCount >= 100) {
					progressTimer.cancel();
				}
				uiHandler.sendEmptyMessage(1);
			}

		}, 500, 5);

	}

	/**
	 * Returns running process names outside the candidate packages and adds the matched candidates
	 * to targetApps. Input methods and ConstantTables.excludedPackages are skipped on both sides.
	 */
	private static List collectTargetApps(Context c, List targetApps,
			String[] packages, int maxApps) {
		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		int maxRunningApps = Integer.MAX_VALUE;

		boolean scanAutoStartList = (packages == null);

		InputMethodManager inputManager = (InputMethodManager) c
				.getSystemService(INPUT_METHOD_SERVICE);
		List inputs = inputManager.getInputMethodList();
		Set excludedPackages = new HashSet();

		for (int i = 0; i < inputs.size(); i++)
			excludedPackages.add(((InputMethodInfo) inputs.get(i))
					.getPackageName());
		excludedPackages.addAll(ConstantTables.excludedPackages);

		// A null package array means the candidates come from the auto-start list.
		if (scanAutoStartList) {
			List items = new AppManagerUtil(c).getAutoStartList(0);
			packages = new String[items.size()];
			for (int i = 0; i < packages.length; i++)
				packages[i] = ((PackageItem) items.get(i)).packageName;
		}

		Map map = new HashMap();

		for (int i = 0; i < packages.length; i++) {
			String packageName = packages[i];
			if (excludedPackages.contains(packageName))
				continue;

			TrafficRecord info = new TrafficRecord();
			info.name = packageName;
			map.put(packageName, info);
		}

		List runningApps = collectRunningApps(c, map, targetApps, c.getPackageManager(),
				(ActivityManager) c.getSystemService(ACTIVITY_SERVICE),
				maxRunningApps);

		// Removes running entries equal to a candidate package name.
		for (int i = 0; i < packages.length; i++) {
			runningApps.remove(packages[i]);
		}
		Iterator it = runningApps.iterator();
		while (it.hasNext()) {
			String procName = (String) it.next();
			// A process name such as "com.example.app:remote" is checked as "com.example.app".
			if (excludedPackages.contains(procName.contains(":") ? procName
					.split(":")[0] : procName))
				it.remove();
		}

		return runningApps;
	}

	/**
	 * Running processes whose base package is a candidate feed targetApps; every other process
	 * name is returned.
	 */
	private static List collectRunningApps(Context c, Map autoStartMap,
			List targetApps, PackageManager pm, ActivityManager am,
			int maxRunningApps) {
		
		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		List temp = ProcessUtil.getRunningAppList(true);
		List result = new ArrayList();

		Iterator it = temp.iterator();
		while (it.hasNext()) {
			NamedCount namedCount = (NamedCount) it.next();
			if (!matchRunningApp(c, targetApps, pm, autoStartMap,
					namedCount.name, namedCount.count))
				result.add(namedCount.name);
		}

		return result;
	}

	private static boolean matchRunningApp(Context c, List targetApps,
			PackageManager pm, Map map, String procName, int pid) {
		TrafficRecord info = (TrafficRecord) map.get(procName.contains(":") ? procName
				.split(":")[0] : procName);
		if (info != null) {
			// Several processes of one package map to the same record, so the contains check adds
			// it once.
			if (!targetApps.contains(info))
				targetApps.add(info);
			return true;
		}
		return false;
	}

	/**
	 * First removes from items the records whose package is in the whitelist manager's list, the
	 * first match for whitelistPackage, and the first match for this app's own package. Then
	 * rebuilds packageList from base package names with duplicates, whitelisted names, own-package
	 * prefixes, the game package and system apps left out.
	 */
	private void filterWhitelist() {

		TrafficRecord gameRecord = null;
		TrafficRecord autoDeleteSelf = null;
		List whitelist = new ArrayList();
		List whiteList = WhiteListManager.getInstance(getApplicationContext())
				.getCurwhiteList();
		for (TrafficRecord tf : (ArrayList<TrafficRecord>) items) {
			if (whiteList.contains(tf.name)) {
				whitelist.add(tf);
			}
			if (gameRecord == null
					&& tf.name.equals(this.whitelistPackage)) {
				whitelist.add(tf);

				gameRecord = tf;
			}
			if (autoDeleteSelf == null
					&& tf.name.equals(
							this.getPackageName())) {
				whitelist.add(tf);
				autoDeleteSelf = tf;
			}

		}
		for (TrafficRecord r : (List<TrafficRecord>) whitelist) {
			items.remove(r);
		}
		AppManagerUtil util = new AppManagerUtil(this);
		List pkgList = new ArrayList();
		String selfPkg = this.getPackageName();
		String gamePkg = this.whitelistPackage;
		gamePkg = CommonUtil.isEmpty(gamePkg) ? "" : gamePkg;
		// When either package is empty, an error code is logged, such as "#boostGame" for an empty
		// game package.
		if (CommonUtil.isEmpty(selfPkg) || CommonUtil.isEmpty(gamePkg)) {
			String params = "";
			if (CommonUtil.isEmpty(selfPkg))
				params = params + "#" + "packageName".toString();
			if (CommonUtil.isEmpty(gamePkg))
				params += "#" + "boostGame";
			if (!CommonUtil.isEmpty(params)) {
				Map errMap = new HashMap();
				errMap.put("错误码", params);
				Statistics.logEvent("用户操作失败", errMap);
			}
		}
		Iterator it = packageList.iterator();
		while (it.hasNext()) {
			String data = (String) it.next();
			data = data.contains(":") ? data.split(":")[0] : data;
			// A package is added only if selfPkg is non-empty, so an empty own package name leaves
			// packageList empty.
			if (!pkgList.contains(data)
					&& !whiteList.contains(data)
					&& (!CommonUtil.isEmpty(selfPkg)
							&& !data.startsWith(selfPkg)) && gamePkg != null
					&& !data.equals(gamePkg) && !util.isSystemApp(data))
				pkgList.add(data);
		}

		packageList = pkgList;
	}

	private void fillBoostList() {
		Iterator it = packageList.iterator();
		while (it.hasNext()) {
			String data = (String) it.next();
			TrafficRecord record = new TrafficRecord();
			record.name = (data);
			record.active = true;
			items.add(record);
		}
	}

	/**
	 * Runs on the main thread. Message 0 shows scan results, 1 is a progress tick, 2 means the
	 * current app finished, and 3 means a stop began.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Logger.logDebug(TAG, TraceUtils.getFileLineMethod() + msg.what);
					switch (msg.what) {

					case 0:
						refreshResultView();
						break;
					case 1:
						progressBar.setProgress(++progressCount);
						break;
					case 2:
						synchronized (stopTask) {
							TrafficRecord info = stopTask.info;
							// Removes the finished record from both the queue and the grid.
							stopQueue.remove(info);
							adapter.items.remove(info);
							adapter.notifyDataSetChanged();
							if (stopQueue.size() == 0) {
								// Closes any activity started with request code 1024, then wakes
								// threads waiting on stopTask before showing the result.
								finishActivity(1024);
								overridePendingTransition(0, 0);
								stopTask.running = false;
								stopTask.notifyAll();
								showResult();
							} else {
								stopApp((TrafficRecord) stopQueue.get(0));
							}
						}
						break;
					case 3:

						synchronized (stopTask) {

							TrafficRecord info = (TrafficRecord) msg.obj;
							// Restarts the progress bar and slides in the icon of the app being
							// stopped.
							progressBarAnim();
							numLayout.setVisibility(View.GONE);
							appIcon.setVisibility(View.VISIBLE);
							appIcon.setImageDrawable(PackageUtil
									.getPackageIcon(PowerBoostCommonActivity.this,
											info.name));
							appIcon.startAnimation(slideInAnim);

						}

						break;
					default:
						break;
					}
					return true;
				}
			});

	/**
	 * With nothing to stop, goes straight to the result screen. Otherwise swaps the scan layout
	 * for the list and fills in the count, formatted total memory and CPU percent.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	final void refreshResultView() {
		
		Logger.logDebug(TAG, TraceUtils.getFileLineMethod());
		if (items.size() == 0) {
			showResult();
		} else {

			RelativeLayout layout_scan = (RelativeLayout) findViewById(
					RelativeLayout.class, R.id.layout_scan);
			layout_scan.setVisibility(View.GONE);
			rootView.findViewById(R.id.relShow).setVisibility(View.VISIBLE);
			numText.setText(items.size() + "");
			allNumText.setText(Formatter.formatFileSize(context,
					totalMemory));
			TextView cpuText = (TextView) rootView.findViewById(R.id.tv_cpu_result);
			cpuText.setText(cpuPercent + "%");
			adapter.notifyDataSetChanged();
		}
	}

}

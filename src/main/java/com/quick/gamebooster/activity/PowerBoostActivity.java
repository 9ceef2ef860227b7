/*
 * Runs a full-screen boost before a game is opened. A scan in dowork gathers running packages to
 * stop, and message 1 on uiHandler puts an overlay window up and stops those apps one by one with
 * AppManagerUtil.forceStopApp. scannedApps holds the scan result and appsToKill is the queue whose
 * head is the app being stopped. killApp records that head on killerTask, and each stop callback
 * (callbackReceiver or a BoostEvent) sends message 2, which drops the head and stops the next app.
 * When the queue is empty the rocket animation plays, and finishBoost shows a toast, opens the
 * game unless "autoboost" is set, and finishes.
 */
package com.quick.gamebooster.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.presenter.ActivityHelper;
import com.quick.gamebooster.model.NamedCount;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.model2.BoostEvent;
import com.quick.gamebooster.model2.ProtectConfig;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.WhiteListManager;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.ConstantTables;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.NotifyHelper;
import com.quick.gamebooster.util.PackageUtil;
import com.quick.gamebooster.util.ProcessUtil;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.util.TraceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 开始强力加速的启动类
 * 
 */
@SuppressLint("InflateParams")
public class PowerBoostActivity extends AnimatedScanActivity implements View.OnClickListener {
	private boolean scanComplete = false;
	private boolean overlayAdded = true; // 标记是否已添加overlay窗口

	long animStartTime = 0;// 动画开始时间
	private long startTime = 0;
	private long lastTime = 0;
	/**
	 * Packages passed in "intent_data"; when this is null (an empty array is turned into null),
	 * getBoostCandidates uses the auto-start list instead.
	 */
	private String[] boostPackages;
	private boolean boostStarted;
	private ActivityHelper monitor;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	Animation slideInAnim;
	Animation iconDisappearAnim;
	Animation rocketAnim;
	Animation rotateAnim;

	Animation inFromDownAnim;
	ViewGroup overlayView;
	private TranslateAnimation translateAnim;
	private boolean paused = false;
	private boolean resumed = false;
	private boolean destroyed = false;
	private boolean inBoost = false;
	private boolean cleaning = false;
	private boolean rocketLaunched = false;
	private boolean animating = false;
	private int scanIndex = 0;
	private int totalAppCount = 0;// 记录待清理应用的数量
	private long boostBeginTime = 0;
	/**
	 * Apps found by dowork; startBoostAnimation copies it into appsToKill, and killApp removes
	 * each entry as that app is stopped.
	 */
	private ArrayList<AppItem> scannedApps = new ArrayList<AppItem>();

	/**
	 * Work-handler task whose item is the app being stopped; message 2 clears running and calls
	 * notifyAll on it once the queue is empty.
	 */
	PowerBoostRefresher killerTask = new PowerBoostRefresher(this);

	/**
	 * Registered with the accessibility service and also called from onEventAsync; each call
	 * interrupts the work thread and sends message 2.
	 */
	BroadcastReceiver callbackReceiver = new PowerBoostStopReceiver(this);

	/**
	 * Running process names that were not matched into scannedApps; applyLanguageSetting filters
	 * it and dowork turns the survivors into AppItems.
	 */
	private List<String> packageNames = new ArrayList<String>();
	/**
	 * Removes from scannedApps the whitelisted apps and the first items matching the game package
	 * and this app, then rebuilds packageNames. A name like "pkg:remote" becomes "pkg", and
	 * duplicates, whitelisted names, system apps and names starting with this app's or the game's
	 * package are skipped. If either package name is empty, every name is skipped and the list
	 * ends empty.
	 */
	private void applyLanguageSetting() {// 去除用户设置过不加速的应用
		AppItem appItem_6 = null;
		List<AppItem> filteredPackages = new ArrayList<AppItem>();
		List<String> curwhiteList = null;
		AppItem appItem_2 = null;
		AppItem appItem_4 = null;
		curwhiteList = WhiteListManager.getInstance(getApplicationContext())
				.getCurwhiteList();
		// Matches are gathered first and removed after the loop, because removing from scannedApps
		// while iterating it would throw.
		for (AppItem appItem : scannedApps) {
			if (curwhiteList.contains(appItem.packageName)) {
				filteredPackages.add(appItem);
			}
			if (appItem_2 == null
					&& appItem.packageName.equals(getIntent()
							.getStringExtra("gamepackage"))) {
				appItem_2 = appItem;
				filteredPackages.add(appItem_2);
			}
			if (appItem_4 == null
					&& appItem.packageName.equals(getPackageName())) {
				appItem_4 = appItem;
				filteredPackages.add(appItem_4);
			}
		}
		for (AppItem item : filteredPackages) {
			scannedApps.remove(item);
		}
		// 判断是否为系统应用
		AppManagerUtil appmanagerutil = new AppManagerUtil(this);
		List<String> packageNames = new ArrayList<String>();
		String selfPkg = getPackageName();
		String gamePackage = getIntent().getStringExtra("gamepackage");
		String errordata = "";
		if (CommonUtil.isEmpty(selfPkg))
			errordata += "#" + "packageName";
		if (CommonUtil.isEmpty(gamePackage))
			errordata += "#" + "boostGame";
		// errordata gets one "#"-tagged entry per missing name; with both missing it is
		// "#packageName#boostGame", logged as a failed user action.
		if (!CommonUtil.isEmpty(errordata)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("错误码", errordata);
			Statistics.logEvent("用户操作失败", map);
		}

		for (String packageName : this.packageNames) {
			// Keeps only the part before the first colon, e.g. "com.x:push" becomes "com.x".
			if (packageName.contains(":")) {
				packageName = packageName.split(":")[0];
			}
			if (packageNames.contains(packageName)
					|| curwhiteList.contains(packageName)
					|| CommonUtil.isEmpty(selfPkg)
					|| packageName.startsWith(selfPkg)
					|| CommonUtil.isEmpty(gamePackage)
					|| packageName.startsWith(gamePackage)
					|| appmanagerutil.isSystemApp(packageName)) {
				continue;
			}

			packageNames.add(packageName);
		}
		// The local list shadows the field, so the filtered copy replaces the field only here.
		this.packageNames = packageNames;
	}

	@SuppressWarnings("unchecked")
	private static List getBoostCandidates(Context context, List boostApps,
			String[] excludedPackages, int accessibilityType) {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		boolean autoStart = excludedPackages == null ? true : false;
		List<InputMethodInfo> imeList = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.getInputMethodList();
		// Input-method packages plus the fixed exclusion table; these are neither matched into
		// boostApps nor returned.
		Set<String> imeSet = new HashSet<String>();
		for (int i = 0; i < imeList.size(); i++) {
			imeSet.add(imeList.get(i).getPackageName());
		}
		imeSet.addAll(ConstantTables.excludedPackages);
		if (autoStart) {
			List<PackageItem> packageItems = new AppManagerUtil(context)
					.getAutoStartList(0);
			excludedPackages = new String[packageItems.size()];
			for (int i = 0; i < excludedPackages.length; i++) {
				excludedPackages[i] = packageItems.get(i).pkgName;
			}
		}

		// Excluded packages other than input methods, keyed by package name; running processes are
		// matched against it.
		HashMap<String, AppItem> fakeBoostApps = new HashMap<String, AppItem>();

		for (int i = 0; i < excludedPackages.length; i++) {
			String pkgName = excludedPackages[i];
			if (!imeSet.contains(pkgName)) {
				AppItem appItem = new AppItem();
				appItem.packageName = pkgName;
				fakeBoostApps.put(pkgName, appItem);
			}
		}

		List runningAppList = collectRunningApps(context, fakeBoostApps,
				boostApps, context.getPackageManager(),
				(ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE),
				Integer.MAX_VALUE);

		// This removes exact names only; the loop below compares just the part before a colon.
		for (int i = 0; i < excludedPackages.length; i++) {
			String pkgName = excludedPackages[i];
			runningAppList.remove(pkgName);
		}
		for (Iterator it = runningAppList.iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name != null && imeSet.contains(name.split(":")[0])) {
				it.remove();
			}
		}

		return runningAppList;
	}

	/**
	 * Walks ProcessUtil.getRunningAppList(true). Names that matchRunningApp matches are added to
	 * boostApps, and unmatched names are collected and returned.
	 */
	private static List collectRunningApps(Context context,
			HashMap fakeBoostApps, List boostApps,
			PackageManager packageManager, ActivityManager activityManager,
			int maxAppCount) {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		List ignoredApps = new ArrayList();

		NamedCount runningApp;
		for (Iterator i = ProcessUtil.getRunningAppList(true)
				.iterator(); i.hasNext();) {
			runningApp = (NamedCount) i.next();
			if (!matchRunningApp(context, boostApps, packageManager,
					fakeBoostApps, runningApp.name, runningApp.count)) {
				ignoredApps.add(runningApp.name);
			}
		}

		return ignoredApps;
	}

	/**
	 * Looks up the package part of the process name in fakeBoostApps. On a hit it adds that
	 * AppItem to boostApps unless it is already contained, and returns true. Because each package
	 * maps to one AppItem, processes "a" and "a:push" add it only once.
	 */
	private static boolean matchRunningApp(Context context, List boostApps,
			PackageManager packageManager, HashMap fakeBoostApps,
			String pkgName, int count) {
		if (pkgName.contains(":")) {
			pkgName = pkgName.split(":")[0];
		}
		AppItem appItem = (AppItem) fakeBoostApps.get(pkgName);

		if (appItem == null) {
			return false;
		} else {
			if (!boostApps.contains(appItem)) {
				boostApps.add(appItem);
			}

			return true;
		}
	}

	/*
	 * 判断是否支持强力加速
	 */
	public static boolean isSupport() {
		// Supported from API 16 (Jelly Bean) upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}

	@Override
	public View findViewById(int resId) {
		return super.findViewById(resId);
	}

	/*
	 * 保存最后一次加速的时间
	 */
	final void saveBoostTime() {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		ApplicationEx app = (ApplicationEx) getApplication();
		SharedPreferences sp = app.getGlobalSettingPreference();
		SharedPreferences.Editor localEditor = sp.edit();
		// Stores wall-clock milliseconds under "lasttime_autostart_boost"; commit writes
		// synchronously on the caller's thread, which is the main thread when message 2 calls
		// this.
		long time = System.currentTimeMillis();
		localEditor.putLong("lasttime_autostart_boost", time);
		localEditor.commit();
	}

	/**
	 * Registers for EventBus events and builds a separate overlay view from the same layout as the
	 * content view; that overlay is what later goes into the window manager. It also loads the
	 * animations, reads the target packages and registers callbackReceiver with the accessibility
	 * service.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		final Intent intent = getIntent();

		// The guard avoids a second registration, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Inflated without a parent; startBoostAnimation adds it as a window, and finishBoost or
		// onDestroy removes it.
		overlayView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_game_boost_fullscreen, null);
		((ImageView) overlayView.findViewById(R.id.boostappicon))
				.setImageDrawable(PackageUtil.getPackageIcon(this,
						getIntent().getStringExtra("gamepackage")));

		setContentView(R.layout.activity_game_boost_fullscreen);
		((ImageView) super.findViewById(R.id.boostappicon))
				.setImageDrawable(PackageUtil.getPackageIcon(this, getIntent()
						.getStringExtra("gamepackage")));
		((TextView) super.findViewById(R.id.text_view))
				.setText(R.string.scanning);
		// Animations are loaded only once; slideInAnim serves as the loaded flag.
		if (slideInAnim == null) {
			slideInAnim = AnimationUtils.loadAnimation(this,
					R.anim.gameboost_slide_in_left);
			iconDisappearAnim = AnimationUtils.loadAnimation(this,
					R.anim.gameboost_icon_disappear);
			rotateAnim = AnimationUtils.loadAnimation(this,
					R.anim.rotate_anim2);
			inFromDownAnim = AnimationUtils.loadAnimation(this,
					R.anim.in_from_down);
			rocketAnim = AnimationUtils.loadAnimation(this,
					R.anim.gameboost_rocket_fly);

			// A factor of 3 makes the flight start slowly and speed up sharply.
			rocketAnim.setInterpolator(new AccelerateInterpolator(3.0f));
			rocketAnim.setAnimationListener(new PowerBoostRocketListener(this));
			// Slides horizontally from half the parent's width to the view's own position over 400
			// ms, with no vertical movement and no repeat.
			translateAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			translateAnim.setDuration(400);
			translateAnim.setRepeatCount(0);
			translateAnim.setInterpolator(new LinearInterpolator());
		}
		super.findViewById(R.id.image_view1)
				.startAnimation(rotateAnim);
		boostPackages = intent != null ? (String[]) intent
				.getStringArrayExtra("intent_data") : null;
		// An empty array becomes null so that getBoostCandidates falls back to the auto-start
		// list.
		if (boostPackages != null && boostPackages.length == 0) {
			boostPackages = null;
		}
		// A translucent full-screen system overlay that takes no focus; if adding it fails,
		// startBoostAnimation runs PowerBoostOverlayRemover instead of boosting.
		windowParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		PowerAccessibilityService.addCallback(this, callbackReceiver);

		NotifyHelper.postClickNotify(this);
	}

	/**
	 * Does not call super, so the back key is ignored during the boost.
	 */
	@Override
	public void onBackPressed() {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
	}

	/**
	 * Resets the lists, collects and filters candidates, then appends an AppItem for each
	 * remaining name to scannedApps. It sleeps so the scan lasts at least 2000 ms: a 500 ms scan
	 * sleeps 1500 ms, and a 2500 ms scan sleeps not at all. Message 1 then starts the boost on the
	 * main looper.
	 */
	@Override
	protected void dowork() {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		long time = System.currentTimeMillis();
		scannedApps.clear();
		this.packageNames.clear();
		this.totalAppCount = 0;
		@SuppressWarnings("unchecked")
		List<String> packageNames = getBoostCandidates(this, scannedApps,
				boostPackages, 0);
		// 过滤白名单
		this.packageNames = packageNames;
		applyLanguageSetting();

		for (String packageName : this.packageNames) {
			AppItem appItem = new AppItem();
			appItem.packageName = packageName;
			scannedApps.add(appItem);
		}
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		time = 2000 - (System.currentTimeMillis() - time);
		if (time > 0)
			SystemClock.sleep(time);
		uiHandler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Passing the parent with attachToRoot false gives the root layout params from the parent
	 * without adding it.
	 */
	protected View getContentView(ViewGroup parent) {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		return (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_game_boost_fullscreen, parent, false);
	}

	/**
	 * Clears both handlers before the overlay is removed, so no queued message or task touches it
	 * afterwards. It quits the work looper, resets boostBlocked and unregisters from EventBus.
	 */
	protected void onDestroy() {
		Logger.d(
				"PowerBoostActivity",
				TraceUtils.getFileLineMethod());
		uiHandler.removeCallbacksAndMessages(null);
		PowerAccessibilityService.removeCallback(this, callbackReceiver);
		workHandler.removeCallbacksAndMessages(null);
		workHandler.getLooper().quit();
		// Removed only while still attached, because finishBoost may already have removed it;
		// removal errors are ignored.
		if (overlayView != null && overlayView.getParent() != null) {
			try {
				windowManager.removeViewImmediate(overlayView);
			} catch (Exception e) {
			}
		}
		ApplicationEx app = ApplicationEx.getInstance();
		app.boostBlocked = false;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Main-looper handler: message 1 starts the boost, 2 moves on after a stop, and 3 shows the
	 * app being stopped.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper(), new PowerBoostUiCallback(this));
	
	/**
	 * Shows the overlay, copies scannedApps into appsToKill and logs the count as a timed event
	 * that finishBoost ends. With nothing to stop it flies the rocket at once; otherwise it posts
	 * PowerBoostKillStarter. If the overlay cannot be added, PowerBoostOverlayRemover runs after
	 * 200 ms and the boost is dropped.
	 */
	@TargetApi(16)
	final void startBoostAnimation() {
		Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod());
		boostStarted = false;
		boostBeginTime = System.currentTimeMillis();
		try {
			Logger.d("PowerBoostActivity", "add vertical when init");
			windowManager.addView(overlayView, windowParams);
			overlayAdded = true;
			ApplicationEx.getInstance().boostOverlayShown = true;
		} catch (Exception e) {
			TaskExecutor.scheduleTaskOnUiThread(200, new PowerBoostOverlayRemover(this));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();

		appsToKill.clear();
		for (int i = 0; i < scannedApps.size(); ++i) {
			AppItem appItem = scannedApps.get(i);
			appsToKill.add(appItem);
		}
		map.put("被清理软件个数", Integer.toString(appsToKill.size()));
		Statistics.logEvent("强力加速", map, true);
		totalAppCount = appsToKill.size();
		if (appsToKill.size() == 0) {
			overlayView.findViewById(R.id.gameboost_rocket).startAnimation(
					rocketAnim);
		} else {
			uiHandler.postDelayed(new PowerBoostKillStarter(this), 0);
		}
	}

	/**
	 * Queue of apps still to stop; the head is the one handed to killApp, and message 2 removes
	 * it.
	 */
	ArrayList<AppItem> appsToKill = new ArrayList<AppItem>();

	/**
	 * Posts message 3 to show the app, then records it on killerTask so that message 2 knows which
	 * item finished, and then force-stops it. The item stays in appsToKill until message 2 removes
	 * it, which keeps the head equal to killerTask.item.
	 */
	final void killApp(AppItem appItem) {
		Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod());
		PowerAccessibilityService.setCando(this, true);
		uiHandler.obtainMessage(3, appItem).sendToTarget();
		scannedApps.remove(appItem);
		killerTask.item = appItem; // 记录当前正在处理的任务
		AppManagerUtil.forceStopApp(this, appItem.packageName, false);// 强退应用
		return;
	}

	// 检测强力加速是否开启
	public static boolean checkPowerBoostServiceAlive(boolean isNeedLog) {
		// Reports whether a running process has the accessibility service's process name; when
		// isNeedLog is true, a miss is logged as a failed service start.
		ApplicationEx app = ApplicationEx.getInstance();
		boolean flag = false;
		ActivityManager myManager = (ActivityManager) app
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (myManager != null) {
			List<ActivityManager.RunningAppProcessInfo> runningProInfos = myManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo itm : runningProInfos) {
				if (itm.processName
						.equals("com.quick.gamebooster:service_accessibility")) {
					flag = true;
					break;
				}
			}
		}

		if (isNeedLog && !flag) {
			Statistics.logEvent("启动辅助服务失败");
		}
		return flag;
	}

	// 完成加速
	final void finishBoost() {
		// nextInt(90) gives 0..89, and % 71 folds 71..89 onto 0..18, so percent falls in 20..90;
		// for example, 80 % 71 = 9 gives 29 percent.
		int percent = 20 + new Random().nextInt(90) % 71;
		// A short toast with a custom centred view; the format string receives an empty string and
		// the percentage.
		Toast t = new Toast(this);
		LinearLayout container = new LinearLayout(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.widget_boost_finish_info, container, false);
		((TextView) view.findViewById(R.id.boost_finish_info))
				.setText(Html.fromHtml(String.format(
						getString(R.string.gameboosted), "", percent)));
		t.setView(view);
		t.setDuration(Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

		// Auto boosts do not launch the game afterwards.
		if (!getIntent().getBooleanExtra("autoboost", false)) {
			AppManagerUtil.startAppByPackageName(this, getIntent()
					.getStringExtra("gamepackage"));
		}

		// Skipped when already finishing or destroyed, so finish and view removal run once.
		if (!isFinishing() && !isDestroyed()) {
			finish();
			getWindowManager().removeViewImmediate(overlayView);
		}

		// Posted on every call, even when the activity was already finishing.
		EventBus.getDefault().post(
				new ProtectConfig().setProtectPackage(getIntent()
						.getStringExtra("gamepackage")));
		Statistics.endTimedEvent("强力加速");
	}

	/**
	 * After request 1586 the boost starts only if the accessibility service is enabled; otherwise
	 * nothing happens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod());
		switch (requestCode) {

		case 1586:
			if (PowerAccessibilityService.isEnabled(this
					.getApplicationContext()))
				startBoostAnimation();
			break;
		}
	}

	/**
	 * EventBus calls this on a background thread. It reuses the receiver path with a null context
	 * and intent, so message 2 carries a null object, which its handler does not read.
	 */
	@SuppressWarnings("unused")
	public void onEventAsync(BoostEvent boostEvent) {
		callbackReceiver.onReceive(null, null);
	}

	protected void onResume() {
		Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod());
		super.onResume();
		// A new ActivityHelper is created on every resume, replacing the previous one.
		monitor = new ActivityHelper(this);

	}
}

/*
 * Tracks games by package name and kills those left in the background too long, unless they show
 * heavy network traffic. Window-focus, start, home-key and screen events update per-game GameState
 * records in a map guarded by statesLock, and the current foreground package guarded by
 * foregroundLock. When a game goes to the background, or the screen turns off while a candidate
 * exists, a Timer runs KillCheckTask every 30 seconds. That task samples per-uid traffic and kills
 * games that pass the screen-on or screen-off rules. Kills and later returns to the foreground are
 * reported through EventBus and Statistics events.
 */
package com.quick.gamebooster.traffic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.activity.CoolDeviceResultActivity;
import com.quick.gamebooster.activity.PowerBoostActivity;
import com.quick.gamebooster.activity.PowerBoostCommonActivity;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.model2.PairString;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameKiller {

	/**
	 * Lazily created singleton; volatile so the double-checked locking in instance() publishes a
	 * fully built object.
	 */
	private static volatile GameKiller sInstance = null;
	private long logCounter = 0;

	private AtomicBoolean screenOffPending = new AtomicBoolean(false);
	
	private String foregroundPackage;
	private Object foregroundLock;
	/**
	 * Maps package name to GameState; every read or write happens inside synchronized(statesLock).
	 * Entries are never removed, so a killed game keeps its record with running set to false.
	 */
	private HashMap gameStates;
	private Object statesLock;
	
	/**
	 * Read by KillCheckTask to choose lockscreen rules over screen-on rules; set by onScreenOff
	 * and onScreenOn.
	 */
	AtomicBoolean screenOff;

	private Timer killTimer = null;  // 定时检查并kill后台游戏的任务

	private GameKiller() {
		foregroundPackage = "";
		foregroundLock = new Object();
		gameStates = new HashMap();
		statesLock = new Object();
		
		screenOff = new AtomicBoolean(false);
	}

	public static GameKiller instance() {
		if (sInstance == null) {
			synchronized (GameKiller.class) {
				if (sInstance == null) {
					sInstance = new GameKiller();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 加速管家开着或者前台包检测定时器开着
	 * @return
	 */
	public static boolean haveEnterForegroundEvent() {
		// True when the boost service is alive or the ForegroundPackageManager timer already runs;
		// if neither holds, it starts that timer as a side effect and still returns false for this
		// call, so only a later call sees it running.
		boolean hasEnterForegroundEvent = false;
		// 加速管家是否开启
		if (!PowerBoostActivity.checkPowerBoostServiceAlive(false)) {
			// 自己的定时器是否开启
			if (!ForegroundPackageManager.instance(ApplicationEx.getInstance()).isCheckTimerStarted()) {
				// 启动自己的定时器
				ForegroundPackageManager.instance(ApplicationEx.getInstance()).startGetForegroundPackage();
			} else {
				hasEnterForegroundEvent = true;
			}
		} else {
			hasEnterForegroundEvent = true;
		}
		return hasEnterForegroundEvent;
	}
	
	private void markBackground(String pkg) {
		synchronized (statesLock) {
			// Only games already in the map are updated and an unknown package is ignored; state 2
			// marks background, and lastSeen restarts the five-minute idle clock that the kill
			// rules measure from.
			GameState gameState = (GameState) gameStates.get(pkg);
			if (gameState != null) {
				gameState.running = true;
				gameState.prevState = gameState.state;
				gameState.state = 2;
				gameState.lastSeen = System.currentTimeMillis();
				gameStates.put(pkg, gameState);
				log("mark-background: " + pkg);
				// Only a 1-to-2 transition counts as entering the background, so repeated
				// background marks do not fire again.
				if (gameState.prevState == 1 && gameState.state == 2) {
					onGameEnterBackground(gameState);
				}
			}
		}
	}
	
	/**
	 * 设置前台游戏
	 * @param pkg
	 */
	private void setForegroundPackage(String pkg) {
		synchronized (foregroundLock) {
			foregroundPackage = pkg;
		}
	}

	/**
	 * 是否是前台游戏
	 * @param pkg
	 * @return
	 */
	private boolean isForegroundPackage(String pkg) {
		// Several callers run this inside statesLock, so when both locks are held the order is
		// statesLock then foregroundLock; pkg must not be null.
		synchronized (foregroundLock) {
			return pkg.equals(foregroundPackage);
		}
	}
	
	/**
	 * 游戏死掉后的处理
	 * @param gameState
	 */
	private void onPackageKilled(GameState gameState) {
		if (gameState != null) {
			log("onPackageKilled: " + gameState.packageName);
			// killTime feeds logDeadTime, and clearing entered makes the next return to the
			// foreground report how long the game stayed dead.
			gameState.killTime = System.currentTimeMillis();
			gameState.guard.entered = false;
			
		    String gameName = AppManagerUtil.getNameByPackage(this, ApplicationEx.getInstance(), gameState.packageName);
			// Subscribers receive the package and its display name; nothing is posted when the
			// name lookup comes back empty.
			if (!StringUtils.isEmpty(gameName)) {
				EventBus.getDefault().post(new PairString(gameState.packageName, gameName));
			}
			
			logKill(gameState.packageName);
		}
	}


	private void killPackage(GameState gameState) {
		if (gameState != null) {
			ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(gameState.packageName);
			onPackageKilled(gameState);
		}
	}
	
	/**
	 * 判断是否不是前台应用
	 * @param pkgName
	 * @return
	 */
	private boolean isNotForeground(String pkgName) {
		return !isForegroundPackage(pkgName);
	}
	
	/**
	 * 是否是在当前游戏一键酷机列表和专业游戏加速列表中
	 * @param pkgName
	 * @return
	 */
	private boolean isProtectedApp(String pkgName) {
		boolean isProtected = false;
		// 正在酷机的游戏
		boolean coolCurGame = false;
		// Protected while CoolDeviceResultActivity is showing for this package, or while
		// lagFixMode is on and lagFixWhitelist equals it; only the screen-on rule applies this
		// check.
		if (CoolDeviceResultActivity.isShowing && CoolDeviceResultActivity.currentGame.equals(pkgName)) {
			coolCurGame = true;
		}
		// 专业游戏加速列表
		boolean lagFixGame = false;
		if (PowerBoostCommonActivity.lagFixMode && PowerBoostCommonActivity.lagFixWhitelist.equals(pkgName)) {
			lagFixGame = true;
		}
		isProtected = coolCurGame || lagFixGame;
		return isProtected;
	}
	
	/**
	 * 亮屏时后台游戏是否应该被杀掉
	 * @param gameState
	 * @return
	 */
	private boolean shouldKillInBackground(GameState gameState) {
		boolean kill = false;
		List testWhiteList = WhiteListManager.getInstance(ApplicationEx.getInstance()).getCurwhiteList();
		// Example: a game created by markStart and never seen in the foreground keeps lastSeen 0,
		// so its duration equals the current time and passes the age test at once; one
		// backgrounded 200000 ms ago does not.
		long duration = System.currentTimeMillis() - gameState.lastSeen;
		// All six conditions must hold: still running, not foreground, idle over 300000 ms (five
		// minutes), no traffic spike during this timer run, not whitelisted, not protected.
		kill = gameState.running && isNotForeground(gameState.packageName) 
				&& duration > 300000L && !gameState.traffic.overThreshold 
				&& !testWhiteList.contains(gameState.packageName) && !isProtectedApp(gameState.packageName);
		return kill;
	}
	
	/**
	 * 在息屏时杀掉游戏
	 * @param gameState
	 * @return
	 */
	private boolean shouldKillOnLockscreen(GameState gameState) {
		boolean kill = false;
		List testWhiteList = WhiteListManager.getInstance(ApplicationEx.getInstance()).getCurwhiteList();
		long duration = System.currentTimeMillis() - gameState.lastSeen;
		// Same test as shouldKillInBackground without the protected-app check, so with the screen
		// off a game on the cool-device result or in lag-fix mode can still be killed.
		kill = gameState.running && isNotForeground(gameState.packageName) 
				&& duration > 300000L && !gameState.traffic.overThreshold 
				&& !testWhiteList.contains(gameState.packageName);
		return kill;
	}

	final void killBackgroundGames() {
		synchronized (statesLock) {
			Iterator it = gameStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				GameState gameState = (GameState) entry.getValue();

				if (shouldKillInBackground(gameState)) {
					log("# background-kill:" + gameState.packageName);
					killPackage(gameState);
					// Clearing running makes hasBackgroundGame stop counting this game, so the
					// task can cancel once nothing is left.
					gameState.running = false;
				} else if (gameState.traffic.overThreshold && !gameState.guard.killAllowed) {
					logUpdatingStats(gameState);
					gameState.guard.killAllowed = true;
				}

			}
		}
	}

	/**
	 * 息屏后如果需要杀后台游戏，就开始定时器进行check
	 */
	private void checkKill() {
		// Unlike tryStartTimer, a screen-off does not require a foreground event source.
		if (shouldKillNow()) {
			startTimer();
		}
	}
	
	/**
	 * Also synchronized on the instance, unlike killBackgroundGames; both hold statesLock for the
	 * whole loop, so map updates from focus events wait until the sweep ends.
	 */
	final synchronized void killOnLockscreen() {
		synchronized (statesLock) {
			Iterator it = gameStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				GameState gameState = (GameState) entry.getValue();

				if (shouldKillOnLockscreen(gameState)) {
					log("# lockscreen kill game:" + gameState.packageName);
					killPackage(gameState);
					gameState.running = false;
				} else if (gameState.traffic.overThreshold && !gameState.guard.killAllowed) {
					logUpdatingStats(gameState);
					gameState.guard.killAllowed = true;
				}

			}
		}
	}

	// 加速管家开着或者前台包检测定时器开着
	private boolean hasForegroundEvent() {
		return haveEnterForegroundEvent();
	}

	final boolean hasBackgroundGame() {
		boolean foundBackgroundGame = false;
		synchronized (statesLock) {
			Iterator it = gameStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				GameState gameState = (GameState) entry.getValue();

				// No age, whitelist or protection test here, so the timer keeps running while a
				// background game is younger than five minutes, and that game is rechecked every
				// 30 seconds.
				if (gameState.running && isNotForeground(gameState.packageName)
						&& !gameState.traffic.overThreshold) {
					foundBackgroundGame = true;
					break;
				}
			}
		}
		return foundBackgroundGame;
	}
	
	/**
	 * 判断是否需要杀掉游戏
	 * @return
	 */
	private boolean shouldKillNow() {
		// 是否没有在录制
		boolean notRecord = !InGameViewManager.initInstance(ApplicationEx.getInstance()).isRecording();
		
		// 应该kill掉
		boolean yes = notRecord && hasBackgroundGame();
		// Screen recording blocks killing outright, whatever games are in the background.
		log("need to kill(no record, alive, background, no updating): " + (yes ? "YES!" : "NO!"));
		return yes;
	}
	
	/**
	 * 初始化Game State
	 */
	private void initStates() {
		synchronized (statesLock) {
			Iterator it = gameStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				GameState gameState = (GameState) entry.getValue();
				// Each timer start gives every game a fresh sample and guard: overThreshold
				// clears, the next sample becomes a new baseline, and entered returns to true,
				// which drops a pending dead-time report for a game killed earlier.
				gameState.traffic = new TrafficSample2(this);
				gameState.guard = new KillGuard(this);
			}
		}
	}

	/**
	 * 启动定时器 30秒进行一次Sample
	 */
	private void startTimer() {
		// A second start replaces the earlier schedule instead of adding another one.
		if (killTimer != null) {
			killTimer.cancel();
			killTimer = null;
		}

		initStates();
		// Sampling now sets each background game's baseline, so the first tick 30 seconds later
		// already yields a delta to compare with 2 MiB.
		sampleTraffic();

		killTimer = new Timer();
		// First run after 30000 ms, then every 30000 ms until screen-on, a restart, or the task
		// cancels itself.
		killTimer.schedule(new KillCheckTask(this), 30000, 30000);
	}

	// 有前台事件且需要杀后台游戏时启动定时器
	private void tryStartTimer() {
		// hasForegroundEvent may start foreground polling and return false, so the first
		// background event seen before polling runs starts no timer.
		if (hasForegroundEvent() && shouldKillNow()) {
			startTimer();
		}
	}

	private void stopTimer() {
		if (killTimer != null) {
			killTimer.cancel();
			killTimer = null;
		}
	}

	private void onGameEnterForeground(GameState gameState) {
		log("onGameEnterForeground: " + gameState.packageName);
		logEnterForeground(gameState.packageName);
		// entered is false only after a kill, so dead time is logged once per kill, and only if no
		// timer restart reset the guard in between.
		if (!gameState.guard.entered) {
			// 被杀后第一次回到前台
			logDeadTime(gameState);
			gameState.guard.entered = true;
		}
	}
	
	private void onGameEnterBackground(GameState gameState) {
		log("onGameEnterBackground: " + gameState.packageName);
		logEnterBackground(gameState.packageName);
	}
	
	private void markForeground(String pkg) {
		GameState gameState;
		synchronized (statesLock) {
			gameState = (GameState) gameStates.get(pkg);
			// An unseen game gets a new record here; markStart need not come first.
			if (gameState == null) {
				gameState = new GameState(this);
			}
			gameState.packageName = pkg;
			gameState.lastSeen = System.currentTimeMillis();
			gameState.prevState = gameState.state;
			gameState.state = 1;
			gameStates.put(pkg, gameState);
		}
		setForegroundPackage(pkg);
		// Checked outside statesLock on the local reference; only a background-to-foreground
		// switch (2 to 1) fires the callback, not a first appearance from state 0.
		if (gameState.prevState == 2 && gameState.state == 1) {
			onGameEnterForeground(gameState);
		}
	}
	
	private void onForegroundGame(String pkg) {
		markForeground(pkg);
	}
	
	private void markBackgroundAndCheck(String pkg) {
		markBackground(pkg);
		tryStartTimer();
	}
	
	/**
	 * 创建游戏state
	 * @param pkg
	 * @return
	 */
	private GameState createGameState(String pkg) {
		GameState gameState = new GameState(this);
		gameState.running = true;
		gameState.packageName = pkg;
		gameState.startTime = System.currentTimeMillis();
		
		return gameState;
	}
	
	private void refreshGameState(GameState gameState) {
		gameState.running = true;
		gameState.startTime = System.currentTimeMillis();
	}

	/**
	 * game启动后， 这里会被调用
	 * @param pkg
	 */
	private void markStart(String pkg) {
		logSection("mark-start: " + pkg);
		synchronized (statesLock) {
			GameState gameState = (GameState) gameStates.get(pkg);
			if (gameState == null) {
				gameState = createGameState(pkg);
			} else {
				// A restart keeps the existing traffic, guard and state fields; only running and
				// startTime are refreshed.
				refreshGameState(gameState);
			}
			gameStates.put(pkg, gameState);
		}
	}
	
	public void onGameStarted(String pkg) {
		screenOffPending.set(false);
		markStart(pkg);
	}
	
	// 是否是游戏
	
	private boolean isGameOrBoosted(String pkg) {
		return ApplicationEx.getInstance().boostDatabase.isGameOrInBoostList(pkg);
	}

	private boolean isGame(String pkg) {
		return isGameOrBoosted(pkg);
	}
	
	// 是否是后台程序
	private boolean isBackgroundApp(String pkg) {
		return !isGame(pkg) && !foregroundPackage.isEmpty();
	}
	
	public void onFocusWindowChanged(NameFlag nf) {
		// The focus, home-key and screen handlers do nothing unless autoCleanEnabled is set;
		// onGameStarted records starts regardless.
		if (ApplicationEx.getInstance().autoCleanEnabled) {
			String pkg = nf.name;
			logSection("focus window:" + pkg);
			if (isGame(pkg)) {
				log("+ foreground: " + pkg);
				onForegroundGame(pkg);
			} else if (isBackgroundApp(pkg) && !nf.flag) {
				log("- background: " + foregroundPackage);
				String prevPkg = foregroundPackage;
				// Foreground is cleared before markBackground, so kill checks started from there
				// already see the game as not foreground.
				setForegroundPackage("");
				markBackgroundAndCheck(prevPkg);
			}
		}
	}
	
	// HOME键按下
	public void onHomeKeyPressed() {
		if (ApplicationEx.getInstance().autoCleanEnabled) {
			logSection("onHomeKeyPressed");
			// Without a focus source, Home clears the foreground package but does not mark the
			// game background, so its state and lastSeen stay unchanged.
			if (!hasForegroundEvent()) {
				setForegroundPackage("");
			}
		}
	}
	
	// 熄屏
	public void onScreenOff() {
		if (ApplicationEx.getInstance().autoCleanEnabled) {
			logSection("onScreenOff");
			screenOff.set(true);
			checkKill();
		}
	}
	
	// 亮屏
	public void onScreenOn() {
		if (ApplicationEx.getInstance().autoCleanEnabled) {
			logSection("OnScreenOn");
			screenOff.set(false);
			// Turning the screen on stops all checks; they resume only on the next background
			// event or screen-off.
			stopTimer();
		}
	}

	final void log(String message) {
		Logger.logDebug("game-exit", message);
	}
	
	private void logSection(String message) {
		log("=============================");
		log("log:" + logCounter++);
		log(message);
	}
	
	private PackageInfo getPackageInfo(String pkg) {
		PackageManager pm = ApplicationEx.getInstance().getPackageManager();
		PackageInfo info = null;
		// Any failure, such as an uninstalled package, yields null, and sampleTraffic then skips
		// that game.
		try {
			info = pm.getPackageInfo(pkg,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_GIDS
							| PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			// ignore
		} catch (Throwable t) {
			// ignore
		}
		return info;
	}
	
	private void updateTraffic(String packageName, long rxBytes, long txBytes) {
		synchronized (statesLock) {
			GameState gameState = (GameState) gameStates.get(packageName);
			if (gameState != null) {
				// Current readings move into the prev fields before new ones are stored, so each
				// call compares with the previous sample.
				gameState.traffic.prevRx = gameState.traffic.rxBytes;
				gameState.traffic.rxBytes = rxBytes;
				
				gameState.traffic.prevTx = gameState.traffic.txBytes;
				gameState.traffic.txBytes = txBytes;
				
				gameState.traffic.prevTotal = gameState.traffic.totalBytes;
				gameState.traffic.totalBytes = gameState.traffic.rxBytes + gameState.traffic.txBytes;
				
				if (gameState.traffic.firstSample) {
					// 第一次采样
					gameState.traffic.baseline = gameState.traffic.totalBytes;
					// The first reading only sets the baseline and keeps the deltas at 0, so no
					// game can pass the threshold on its first sample.
					gameState.traffic.sessionDelta = gameState.traffic.curDelta = gameState.traffic.lastDelta = 0;
					gameState.traffic.firstSample = false;
				} else {
					// 不是第一次采样
					gameState.traffic.lastDelta = gameState.traffic.curDelta;
					// Example: prevTotal 10,000,000 and a new total of 12,500,000 give curDelta
					// 2,500,000, which is at least 2,097,152, so the game is marked as updating.
					gameState.traffic.curDelta = gameState.traffic.totalBytes - gameState.traffic.prevTotal;
					gameState.traffic.sessionDelta = gameState.traffic.totalBytes - gameState.traffic.baseline;
				}
				
				log("-- " + gameState.packageName + ", lastDelta: " + gameState.traffic.lastDelta
						+ ", curDelta: " + gameState.traffic.curDelta);
				
				// 2MB
				if (gameState.traffic.curDelta >= 2097152L && !gameState.traffic.overThreshold) {
					// overThreshold stays set until initStates replaces the sample, sparing the
					// game from kills for the rest of this timer run; thresholdValue keeps the
					// first qualifying delta.
					gameState.traffic.overThreshold = true;
					gameState.traffic.thresholdValue = gameState.traffic.curDelta;
					
					log("to threshold!" + gameState.packageName);
				}

			}
		}
	}

	// check是否正在更新
	final void sampleTraffic() {
		// PackageInfo lookups run inside the lock, but TrafficStats reads run after it is
		// released; updateTraffic takes the lock again for each package.
		ArrayList<PackageInfo> infos = new ArrayList<PackageInfo>();
		synchronized (statesLock) {
			Iterator it = gameStates.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				GameState gameState = (GameState) entry.getValue();
				if (gameState.running && isNotForeground(gameState.packageName)) {
					PackageInfo p = getPackageInfo(gameState.packageName);
					if (p != null) {
						infos.add(p);
					}
				}
			}
		}

		for (PackageInfo p : infos) {
			String[] permissions = p.requestedPermissions;
			if (permissions != null && permissions.length > 0) {
				for (String tag : permissions) {
					// Only apps requesting INTERNET are sampled; counters are per uid, so packages
					// sharing a uid report combined bytes.
					if ("android.permission.INTERNET".equals(tag)) {
						int uid = p.applicationInfo.uid;
						long rxBytes = TrafficStats.getUidRxBytes(uid);
						long txBytes = TrafficStats.getUidTxBytes(uid);
						String pkg = p.packageName;
						// A zero or negative counter skips the update, leaving that game without a
						// new sample on this tick.
						if (rxBytes > 0 && txBytes > 0) {
							updateTraffic(pkg, rxBytes, txBytes);
						}
					}
				}
			}
		}
	}
	
	private void logUpdatingStats(GameState gameState) {
		log("statisticsLogUpdating: " + gameState.packageName);
		// Each statistics event is wrapped in its own session start and end.
		Statistics.onStartSession(ApplicationEx.getInstance());
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("第一次超过阈值的流量", String.valueOf(gameState.traffic.thresholdValue));
		Statistics.logEvent("AutoClean: 后台正在更新的游戏", gameInfo);
		Statistics.onEndSession(ApplicationEx.getInstance());
	}
	
	private void logKill(String pkg) {
		log("statisticsLogKill: " + pkg);
		Statistics.onStartSession(ApplicationEx.getInstance());
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("被杀掉的应用", String.valueOf(pkg));
		Statistics.logEvent("AutoClean: 后台被kill的游戏", gameInfo);
		Statistics.onEndSession(ApplicationEx.getInstance());
	}
	
	private void logEnterForeground(String pkg) {
		
	}
	
	private void logEnterBackground(String pkg) {
		
	}
	
	/**
	 * 统计重启里游戏所花费的时间
	 * @param gameState
	 */
	private void logDeadTime(GameState gameState) {
		Statistics.onStartSession(ApplicationEx.getInstance());
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("游戏:", String.valueOf(gameState.packageName));
		// Whole seconds since the kill, truncated: a kill at 1,000,000 ms and a return at
		// 1,125,900 ms give 125.
		long deadTime = (System.currentTimeMillis() - gameState.killTime) / 1000;
		gameInfo.put("时长(s):", String.valueOf(deadTime));
		Statistics.logEvent("AutoClean: kill后重新启动的时长", gameInfo);
		log("statisticsLogDeadTime: " + gameState.packageName + ", time: " + deadTime);
		Statistics.onEndSession(ApplicationEx.getInstance());
	}
}

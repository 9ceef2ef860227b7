/*
 * Tracks how long each game or boosted package stays in the foreground, and turns those sessions
 * into stored daily runtime records and loadable usage statistics. Start, focus-window, home-key
 * and screen on/off events move per-package AppSession objects through start, foreground,
 * background and exit states, adding elapsed milliseconds whenever a running clock stops. A poll
 * timer exits sessions left in the background for more than ten seconds. Each exit saves the
 * session through RuntimeStatsStore, invalidates the cached today totals and posts a
 * GameListUpdateEvent. Statistics requests queue a callback, rebuild per-package AppWeekStats on a
 * worker thread, and deliver the collected list to every queued callback on the UI thread.
 */
package com.quick.gamebooster.traffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameReportActivity;
import com.quick.gamebooster.activity.PowerBoostActivity;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.callback.OnRecordsLoadedListener;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.lock.RuntimeStatsStore;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model.AppWeekStats;
import com.quick.gamebooster.model.CountedBytes;
import com.quick.gamebooster.model.DateStamp;
import com.quick.gamebooster.model2.GameListUpdateEvent;
import com.quick.gamebooster.model2.NameFlag;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUsageTracker {

	/**
	 * Created lazily by instance(); volatile so the double-checked locking there publishes a fully
	 * constructed tracker.
	 */
	private static volatile AppUsageTracker sharedInstance;
	
	private static boolean logEnabled = true;
	/**
	 * Numbers each logged event header, and only advances while logEnabled is true.
	 */
	private long debugCounter = 0;
	private static String logTag = "runtime";

	Context context;
	
	/**
	 * Live sessions keyed by package name; gets, puts, removes and iterations all happen under
	 * sessionsLock.
	 */
	private HashMap sessions;
	private Object sessionsLock = new Object();
	
	private Timer pollTimer;
	
	private AtomicBoolean loadingFlag = new AtomicBoolean(false);
	
	/**
	 * Package of the game currently holding focus, or empty when none; written under
	 * foregroundLock.
	 */
	private String foregroundPackage = "";
	private Object foregroundLock = new Object();

	/**
	 * Listeners waiting for the next statistics delivery; the list itself is the lock around both
	 * adding and draining.
	 */
	ArrayList pendingDataCallbacks = new ArrayList();
	
	/**
	 * Per-package AppWeekStats rebuilt by reloadStatsFor and guarded by statsLock.
	 */
	HashMap packageStats = new HashMap();
	private Object statsLock = new Object();
	
	/**
	 * Packages whose statistics get loaded: the store's recorded packages plus cached boost-list
	 * games, rebuilt by refreshPackageList.
	 */
	private ArrayList packageList = new ArrayList();
	private Object packageListLock = new Object();
	
	/**
	 * Cached today totals; each loaded flag says whether its value is current, and
	 * resetTotalsCache clears both after any change to stored runtime.
	 */
	int todayStartCountCache = 0;
	AtomicBoolean startCountLoaded = new AtomicBoolean(false);
	long todayRuntimeCache = 0;
	AtomicBoolean runtimeLoaded = new AtomicBoolean(false);
	
	private AppUsageTracker(Context context) {
		this.context = context;
		sessions = new HashMap();
	}
	
	/**
	 * Only the first caller's context is kept; contexts passed after the singleton exists are
	 * ignored.
	 */
	public static AppUsageTracker instance(Context context) {
		if (sharedInstance == null) {
			synchronized (AppUsageTracker.class) {
				if (sharedInstance == null) {
					sharedInstance = new AppUsageTracker(context);
				}
			}
		}
		return sharedInstance;
	}
	
	private void logMessage(String message) {
		if (logEnabled) {
			Logger.d(logTag, message);
		}
	}
	private void logEventHeader(String category) {
		if (logEnabled) {
			Logger.d(logTag, "==============================");
			Logger.d(logTag, String.valueOf(debugCounter++));
			Logger.d(logTag, category);
		}
	}
	
	/**
	 * The map is recreated outside the lock when null; only the put itself is locked.
	 */
	private void putSession(String packageName, AppSession session) {
		if (sessions == null) {
			sessions = new HashMap();
		}
		synchronized (sessionsLock) {
			sessions.put(packageName, session);
		}
	}
	private AppSession getSession(String packageName) {
		AppSession session = null;
		if (sessions == null) {
			session = null;
		} else {
			synchronized (sessionsLock) {
				session = (AppSession) sessions.get(packageName);
			}
		}
		return session;
	}
	private void removeSession(String packageName) {
		if (sessions != null) {
			synchronized (sessionsLock) {
				sessions.remove(packageName);
			}
		}
	}
	
	/**
	 * Replaces any existing session for the package, so runtime from an earlier unsaved session
	 * for it is dropped and the clock starts from now.
	 */
	public void onGameStart(String packageName) {
		
		AppSession newSession = new AppSession(this, packageName);
		newSession.state = AppSession.STATE_START;
		newSession.running = true;
		newSession.timeRecord.startTime = System.currentTimeMillis();
		
		putSession(packageName, newSession);
		logMessage("start: " + packageName);
	}
	
	private void moveToForeground(String packageName) {
		
		AppSession session = getSession(packageName);
		
		// Creates a session when none exists, so a game that gains focus without a prior
		// onGameStart is still tracked.
		if (session == null) {
			session = new AppSession(this, packageName);
		}
		
		session.state = AppSession.STATE_FOREGROUND;
		// A running clock is banked before restarting; e.g. started at 1000 ms and refocused at
		// 4000 ms adds 3000 ms, then startTime becomes 4000.
		if (session.running) {
			session.runtime += System.currentTimeMillis() - session.timeRecord.startTime;
		}
		session.running = true;
		session.timeRecord.startTime = System.currentTimeMillis();
				
		putSession(packageName, session);
		logMessage("fore: " + packageName);
	}
	private void moveToBackground(String packageName) {
		
		AppSession session = getSession(packageName);
		
		if (session == null) {
			logMessage("background null");
		} else if (session.state != AppSession.STATE_BACKGROUND) {
			
			long elapse = 0;
			
			if (session.running) {
				elapse = System.currentTimeMillis() - session.timeRecord.startTime;
				session.runtime += elapse;
				session.running = false;
			}
			
			session.state = AppSession.STATE_BACKGROUND;
			session.timeRecord.stopTime = System.currentTimeMillis();
			
			putSession(packageName, session);
			logMessage("back: " + packageName + ", elapse: " + elapse + ", runtime: " + session.runtime);
		}
	}
	
	/**
	 * Stops the clock without changing state, so a screen-off session stays FOREGROUND and
	 * resumeSessionTimer can restart it.
	 */
	private void pauseSessionTimer(String packageName) {
		
		AppSession session = getSession(packageName);
		if (session != null) {
			
			long elapse = 0;
			
			if (session.running) {
				elapse = System.currentTimeMillis() - session.timeRecord.startTime;
				session.runtime += elapse;
				session.running = false;
			}
			
			putSession(packageName, session);
			logMessage("screen-off: " + packageName + "elapse: " + elapse + ", runtime: " + session.runtime);
		}
	}
	private void pauseForegroundSessions() {
		// sessionsLock is reentrant, so the nested get and put in pauseSessionTimer take it again;
		// putting an existing key does not change the map's structure, so the iteration carries
		// on.
		synchronized (sessionsLock) {
		for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    AppSession s = (AppSession) entry.getValue();
		    if (s.state == AppSession.STATE_FOREGROUND) {
		    	pauseSessionTimer(s.packageName);
		    }
		}
		}
	}
		
	private void resumeSessionTimer(String packageName) {
		
		AppSession session = getSession(packageName);
		if (session != null) {
			
			// Only a paused foreground session restarts; e.g. banked at screen-off at 4000 ms and
			// restarted at screen-on at 9000 ms, the 5000 ms with the screen off never count.
			if (session.state == AppSession.STATE_FOREGROUND) {
				if (!session.running) {
					session.running = true;
					session.timeRecord.startTime = System.currentTimeMillis();
				}
			}
			
			putSession(packageName, session);
			logMessage("screen-on: " + packageName);
			
		}
	}
	private void resumeForegroundSessions() {
		synchronized (sessionsLock) {
		for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    AppSession s = (AppSession) entry.getValue();
		    if (s.state == AppSession.STATE_FOREGROUND) {
		    	resumeSessionTimer(s.packageName);
		    }
		}
		}
	}
	
	private void exitGame(String packageName) {
		
		AppSession session = getSession(packageName);
		if (session != null) {
			
			long elapse = 0;
			
			if (session.running) {
				elapse = System.currentTimeMillis() - session.timeRecord.startTime;
				session.runtime += elapse;
				session.running = false;
			}
			
			session.state = AppSession.STATE_EXIT;
			// Must come after the final elapse is added, because saveAndRemoveSession persists
			// session.runtime.
			saveAndRemoveSession(packageName);
			
			logMessage("exit: " + packageName + ", elapse " + elapse + ", runtime " + session.runtime);
			
		}
	}
	
	/**
	 * Removes the session before saving, so a repeat call for the same package finds nothing and
	 * writes no second record.
	 */
	private void saveAndRemoveSession(String packageName) {
		
		AppSession session = getSession(packageName);
		if (session != null) {
			
			removeSession(packageName);
			
			// Uses the calendar fields captured at session creation, so a session spanning
			// midnight is saved under its starting day; runtime goes in rxBytes and the last
			// startTime in txBytes.
			DateStamp dday = new DateStamp(packageName);
			dday.year = session.dailyStamp.year;
			dday.month = session.dailyStamp.month;
			dday.weekOfYear = session.dailyStamp.weekOfYear;
			dday.dayOfWeek = session.dailyStamp.dayOfWeek;
			long runtime = session.runtime;
			dday.rxBytes = runtime;
			dday.txBytes = session.timeRecord.startTime;
			RuntimeStatsStore.instance(context).saveRuntime(dday);
			
			// The cached today totals no longer match the store after this save.
			resetTotalsCache();
			
			// 通知列表更新
			EventBus.getDefault().post(new GameListUpdateEvent());
		}
	}
	
	/**
	 * Each stale total is fetched on a TaskExecutor task; until that task finishes, the flag stays
	 * false and the public getters query the store themselves.
	 */
	private void loadTotalsIfNeeded() {
		
		if (!startCountLoaded.get()) {
			TaskExecutor.run(new Runnable() {
				@Override
				public void run() {
					todayStartCountCache = RuntimeStatsStore.instance(context).getTodayTotalStartCount();
					startCountLoaded.set(true);
				}
			});
		}
		
		if (!runtimeLoaded.get()) {
			TaskExecutor.run(new Runnable() {
				@Override
				public void run() {
					todayRuntimeCache = RuntimeStatsStore.instance(context).getTodayTotalRuntime();
					runtimeLoaded.set(true);
				}
			});
		}
		
	}
	
	private void resetTotalsCache() {
		runtimeLoaded.set(false);
		startCountLoaded.set(false);
		loadTotalsIfNeeded();
	}
	
    /**
     * Returns true when checkPowerBoostServiceAlive(false) does. Otherwise it returns false on
     * LOLLIPOP and later. Below LOLLIPOP it returns false only when it has to start
     * ForegroundPackageManager's check timer, and true if that timer is already running.
     */
    public static boolean haveEnterForegroundEvent() {
    	
    	boolean r = true;
    	
    	if (!PowerBoostActivity.checkPowerBoostServiceAlive(false)) {
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	    		if (!ForegroundPackageManager.instance(ApplicationEx.getInstance()).isCheckTimerStarted()) {
	    			ForegroundPackageManager.instance(ApplicationEx.getInstance()).startGetForegroundPackage();
	    			r = false;
	    		}
    		} else {
    			r = false;
    		}
    	}
    	
    	return r;
    }
    
    private void setForegroundPackage(String value) {
    	synchronized (foregroundLock) {
    		foregroundPackage = value;
    	}
    }
    
    private boolean isBoostedPackage(String packageName) {
    	return ApplicationEx.getInstance().boostDatabase.isGameOrInBoostList(packageName);
    }
    
	private boolean isGameApp(String packageName) {
		return isBoostedPackage(packageName);
	}
    /**
     * True when a non-game package shows up while a game is recorded as focused.
     */
    private boolean isNonGameForeground(String packageName) {
    	return (!isGameApp(packageName) && (!foregroundPackage.isEmpty()));
    }
	
    private boolean isStaleBackground(AppSession session) {
    	
    	// Stale means backgrounded for more than 10,000 ms; e.g. stopTime 20,000 checked at 31,000
    	// gives 11,000, so the session is exited.
    	long exitDelay = System.currentTimeMillis() - session.timeRecord.stopTime;
    	if (session != null && session.state == AppSession.STATE_BACKGROUND && (exitDelay > 10 * 1000)) {
			return true;
	    }
	    return false;
    }
    
	final boolean hasBackgroundSession() {
		
		synchronized (sessionsLock) {
	    for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext(); ) {
	        Map.Entry entry = (Map.Entry) iter.next();
	        AppSession s = (AppSession) entry.getValue();
	        if (s.state == AppSession.STATE_BACKGROUND) {
	        	return true;
	        }
	    }
		}
	    
		return false;
	}
	
	final void exitStaleSessions() {
		
		// Names are collected under the lock and exited afterwards, because exitGame removes map
		// entries and removing during this iteration would throw ConcurrentModificationException.
		ArrayList list = new ArrayList();
		
		synchronized (sessionsLock) {
		    for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext(); ) {
		        Map.Entry entry = (Map.Entry) iter.next();
		        AppSession session = (AppSession) entry.getValue();
		        if (isStaleBackground(session)) {
		        	list.add(session.packageName);
			    }
		    }
		}
		
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			String packageName = (String) iter.next();
			exitGame(packageName);
			
		}
	}
	
	/**
	 * Replaces any earlier timer with one that polls every 5000 ms, starting at once; with the
	 * 10-second threshold, a backgrounded session exits roughly 10 to 15 seconds after stopTime.
	 */
	private void startPollTimer() {
		
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		pollTimer = new Timer();
		
		pollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				exitStaleSessions();
				// The task stops itself once no background session remains to age out.
				if (!hasBackgroundSession()) {
					logMessage("timer cancel");
					this.cancel();
				}
			}
			
		}, 0, 5000);
	}
	
	private void handleHomeKey() {
		enterBackground();
	}
	
	/**
	 * Clears the focused package, backgrounds every session (moveToBackground skips those already
	 * backgrounded), then starts polling for stale ones.
	 */
	public void enterBackground() {
		setForegroundPackage("");
		synchronized (sessionsLock) {
		for (Iterator iter = sessions.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    AppSession s = (AppSession) entry.getValue();
		    moveToBackground(s.packageName);
		}
		}
		startPollTimer();
	}
	
	private void onFocusLost(String packageName) {
		setForegroundPackage("");
		moveToBackground(packageName);
		startPollTimer();
	}
	
	private void onFocusGained(String packageName) {
		setForegroundPackage(packageName);
		moveToForeground(packageName);
	}
	
	public void onFocusWindowChanged(NameFlag nf) {
		
		String packageName = nf.name;
		logEventHeader("focus window:" + packageName);
	
		// 进入了某个游戏
		if (isGameApp(packageName)) {
			onFocusGained(packageName);
		}
		
		// 焦点丢失
		else if (isNonGameForeground(packageName) && !nf.flag) {
			// Backgrounds the game recorded as focused, not the incoming package, and only when
			// the event's flag is false.
			onFocusLost(foregroundPackage);
		}
	}
	
    public void onHomeKeyPressed() {

		logEventHeader("onHomeKeyPressed");
    	
		// The home key is handled here only when haveEnterForegroundEvent reports false.
		if (!haveEnterForegroundEvent()) {
			handleHomeKey();
		}
    }
	
    public void onScreenOff() {
		logEventHeader("screen-off");
    	pauseForegroundSessions();
    }
    
    public void onScreenOn() {
		logEventHeader("screen-on");
    	resumeForegroundSessions();
    }
    
	/**
	 * Puts today's start count and runtime into rxStats; a clone of the list is used, so
	 * packageListLock is not held during store queries.
	 */
	private void loadTodayStats() {
		
		RuntimeStatsStore store = RuntimeStatsStore.instance(context);
		ArrayList list = new ArrayList();
		
		synchronized (packageListLock) {
			list = (ArrayList) packageList.clone();
		}
    	
    	synchronized (statsLock) {
    		for (Iterator iter = list.iterator(); iter.hasNext();) {
    			String packageName = (String) iter.next();
    			int startCount = store.getTodayStartCount(packageName);
    	    	long runtime = store.getTodayRuntime(packageName);
    			AppWeekStats weekStat = (AppWeekStats) packageStats.get(packageName);
    			if (weekStat == null) {
    				weekStat = new AppWeekStats(packageName);
    			}
    			weekStat.rxStats.count = startCount;
    			weekStat.rxStats.bytes = runtime;
    			packageStats.put(packageName, weekStat);
    		}
    	}
    	
	}
	
	/**
	 * Same pass as loadTodayStats, but yesterday's values go into txStats.
	 */
	private void loadYesterdayStats() {
		
		RuntimeStatsStore store = RuntimeStatsStore.instance(context);
		ArrayList list = new ArrayList();
		
		synchronized (packageListLock) {
			list = (ArrayList) packageList.clone();
		}
    	
    	synchronized (statsLock) {
    		for (Iterator iter = list.iterator(); iter.hasNext();) {
    			String packageName = (String) iter.next();
    			int startCount = store.getYesterdayStartCount(packageName);
    	    	long runtime = store.getYesterdayRuntime(packageName);
    			AppWeekStats weekStat = (AppWeekStats) packageStats.get(packageName);
    			if (weekStat == null) {
    				weekStat = new AppWeekStats(packageName);
    			}
    			weekStat.txStats.count = startCount;
    			weekStat.txStats.bytes = runtime;
    			packageStats.put(packageName, weekStat);
    		}
    	}
    	
	}
	
	/**
	 * Same pass again, with this week's values in totalStats.
	 */
	private void loadThisWeekStats() {
		
		RuntimeStatsStore store = RuntimeStatsStore.instance(context);
		ArrayList list = new ArrayList();
		
		synchronized (packageListLock) {
			list = (ArrayList) packageList.clone();
		}
    	
    	synchronized (statsLock) {
    		for (Iterator iter = list.iterator(); iter.hasNext();) {
    			String packageName = (String) iter.next();
    			int startCount = store.getThisWeekStartCount(packageName);
    	    	long runtime = store.getThisWeekRuntime(packageName);
    			AppWeekStats weekStat = (AppWeekStats) packageStats.get(packageName);
    			if (weekStat == null) {
    				weekStat = new AppWeekStats(packageName);
    			}
    			weekStat.totalStats.count = startCount;
    			weekStat.totalStats.bytes = runtime;
    			packageStats.put(packageName, weekStat);
    		}
    	}
    	
	}
	
	/**
	 * Slot i-1 of dailyStats holds day i for i from 1 to 7; a slot gets new store values only
	 * while it is null, otherwise its existing CountedBytes stays.
	 */
	private void loadDayOfWeekStats() {
		
		RuntimeStatsStore store = RuntimeStatsStore.instance(context);
		ArrayList list = new ArrayList();
		
		synchronized (packageListLock) {
			list = (ArrayList) packageList.clone();
		}
    	
    	synchronized (statsLock) {
    		for (Iterator iter = list.iterator(); iter.hasNext();) {
    			String packageName = (String) iter.next();
    			int startCount = 0;
    	    	long runtime = 0;
    			AppWeekStats weekStat = (AppWeekStats) packageStats.get(packageName);
    			for (int i = 1; i <= 7; i++) {
    				startCount = store.getDayOfWeekStartCount(packageName, i);
    				runtime = store.getDayOfWeekRuntime(packageName, i);
		    		if (weekStat == null) {
		    			weekStat = new AppWeekStats(packageName);
		    		}
		    		CountedBytes st = (CountedBytes) weekStat.dailyStats.get(i - 1);
		    		if (st == null) {
		    			st = new CountedBytes(startCount, runtime);
		    		}
		    		weekStat.dailyStats.set(i - 1, st);
				}
    			packageStats.put(packageName, weekStat);
    		}
    	}
	}
	
	/**
	 * Copies the map's values into a new list; the AppWeekStats objects themselves are shared with
	 * packageStats.
	 */
	private ArrayList collectStats(HashMap stats) {
		ArrayList s = new ArrayList();
	    for (Iterator iter = stats.entrySet().iterator(); iter.hasNext();) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    AppWeekStats ws = (AppWeekStats) entry.getValue();
		    s.add(ws);
		}
    	return s;
	}
	
	/**
	 * Starts from an empty packageStats, so dropped packages leave no entries; type 5 fills the
	 * rx, tx and total fields of the same objects in three passes.
	 */
	private void reloadStatsFor(int type) {
		
		synchronized (statsLock) {
			packageStats.clear();
		}
		refreshPackageList();

		// 1 today, 2 yesterday, 3 this week, 4 each day of the week, 5 today + yesterday + this week
	    if (type == 1) {
	    	loadTodayStats();
	    } else if (type == 2) {
	    	loadYesterdayStats();
	    } else if (type == 3) {
	    	loadThisWeekStats();
	    } else if (type == 4) {
	    	loadDayOfWeekStats();
	    } else if (type == 5) {
	    	loadTodayStats();
	    	loadYesterdayStats();
	    	loadThisWeekStats();
	    }
	}
    
    /**
     * Appends boost-list games missing from the store's list, so a game with no recorded runtime
     * still gets an entry.
     */
    private void refreshPackageList() {
    	synchronized (packageListLock) {
    		
    		packageList.clear();
    		packageList = RuntimeStatsStore.instance(context).getPackageList();
    		List appList = ApplicationEx.getInstance().boostDatabase.getBoostGameListCache(true);
    		for (Iterator iter = appList.iterator(); iter.hasNext();) {
    			AppIconInfo app = (AppIconInfo) iter.next();
    			if (!packageList.contains(app.packageName)) {
    				packageList.add(app.packageName);
    			}
    		}
    	}
    }
    
    /**
     * On the UI thread, takes one snapshot of the stats and hands it to each queued callback in
     * order, removing each one; every callback queued at that moment receives this snapshot,
     * whichever request queued it.
     */
    final void notifyDataCallbacks() {
    	TaskExecutor.scheduleTaskOnUiThread(0, new Runnable() {

			@Override
			public void run() {
				synchronized (pendingDataCallbacks) {
					ArrayList stats;
					synchronized (statsLock) {
						stats = collectStats(packageStats);
					}
					while (!pendingDataCallbacks.isEmpty()) {
						OnRecordsLoadedListener pendingCallback = (OnRecordsLoadedListener) pendingDataCallbacks.get(0);
						pendingCallback.onDataLoaded(stats);
						pendingDataCallbacks.remove(pendingCallback);
					}
				}
			}
		});
    }
	
	/**
	 * When the boost game list cache is null, requests the list and reloads only in its callback,
	 * on a fresh worker task.
	 */
	private void loadStatsAsync(final int type) {
		
		TaskExecutor.run(new Runnable() {

			@Override
			public void run() {
				
				List gamesAndBoosted = BoostDataManager.getInstance().getBoostGameListCache(true);
				
				if (gamesAndBoosted != null) {
					reloadStatsFor(type);
					notifyDataCallbacks();
				} else {
					BoostDataManager.getInstance().getBoostGameList(new OnItemsLoadedListener() {
						@Override
						public void onDataLoaded(ArrayList array) {
							TaskExecutor.run(new Runnable() {

								@Override
								public void run() {
									reloadStatsFor(type);
									notifyDataCallbacks(); 
								}
							});
						}
					});
				}
				
			}
		});
	}
	
	public void loadGameRunningInfo(OnRecordsLoadedListener callback, int type) {
		
		// A type outside 1 to 5 returns before queuing, so that listener is never called.
		if ((type < 1) || (type > 5)) {
			return;
		}

		synchronized (pendingDataCallbacks) {
			pendingDataCallbacks.add(callback);
		}
		
		loadStatsAsync(type);
	}
	
	/**
	 * Unlike loadTotalsIfNeeded, this reads the store on the calling thread and blocks until it
	 * answers whenever the cache is not current.
	 */
	public int getTodayTotalStartCount() {
		
		if (!startCountLoaded.get()) {
			todayStartCountCache = RuntimeStatsStore.instance(context).getTodayTotalStartCount();
			startCountLoaded.set(true);
		}
		
		return todayStartCountCache;
	}
	public long getTodayTotalRuntime() {
		
		if (!runtimeLoaded.get()) {
			todayRuntimeCache = RuntimeStatsStore.instance(context).getTodayTotalRuntime();
			runtimeLoaded.set(true);
		}
		
		return todayRuntimeCache;
	}
	
	/**
	 * Saves any live session first, so its runtime reaches the store before the package's stored
	 * runtime is invalidated.
	 */
	public void removePackageItemData(String packageName) {
		saveAndRemoveSession(packageName);
		RuntimeStatsStore.instance(context).invalidatePackageRuntime(packageName);
		resetTotalsCache();
		synchronized (statsLock) {
			packageStats.remove(packageName);
		}
	}
	
	/**
	 * Invalidates stored runtime for each recorded package absent from installedPackages;
	 * packageStats keeps its entries until the next reload.
	 */
	public void removeUninstalledPackages(List installedPackages) {
		
		for (Iterator iter = RuntimeStatsStore.instance(context).getPackageList().iterator(); iter.hasNext();) {
			String packageName = (String) iter.next();
			if (!installedPackages.contains(packageName)) {
				RuntimeStatsStore.instance(context).invalidatePackageRuntime(packageName);
			}
		}
		resetTotalsCache();
	}
	
	public void restorePackageItemData(String packageName) {
		RuntimeStatsStore.instance(context).validatePackageRuntime(packageName);
		resetTotalsCache();
	}
	
	/**
	 * On a worker thread, posts the report notification only if at least one game start was
	 * recorded today.
	 */
	public void trySendGameReportNotification() {

    	TaskExecutor.run(new Runnable() {
			@Override
			public void run() {
		    	int startCount = getTodayTotalStartCount();
		    	if (startCount > 0) {
		    		LocaleManager.updateLocaleIfNeed(context);
		    		Intent it = new Intent(context, GameReportActivity.class);
					it.putExtra("parent_type", "from_notification");
		    		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.app_icon_system_bar)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
							.setContentTitle(context.getString(R.string.app_name))
							.setContentText(context.getString(R.string.game_report_notify_content));
					// FLAG_ONE_SHOT lets the PendingIntent fire once, opening GameReportActivity
					// with parent_type set to from_notification.
					builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT));

					NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = builder.build();
		    		// FLAG_AUTO_CANCEL dismisses the notification on tap, and the fixed id 4 makes
		    		// a newer report replace one still showing.
		    		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
					// Builds the notification and issues it.
					mNotifyMgr.notify(4, notification);
					
					// The event is logged inside its own start/end statistics session.
					Statistics.onStartSession(context);
					Statistics.logEvent("发送游戏报告通知");
					Statistics.onEndSession(context);
		    	}
			}
    	});
	}
}

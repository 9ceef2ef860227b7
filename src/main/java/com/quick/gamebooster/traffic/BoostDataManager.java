/*
 * Keeps game-booster data in a local SQLite database named "info" and caches parts of it in
 * memory: the boost list (statlog), known game packages (gamepackages), boost times and pids
 * (lastboosttime_v2), confirm counts (runninglog), and recorded videos and pictures. One
 * process-wide instance registers with EventBus, and a background task in its constructor loads
 * the game packages and the video and picture lists. Boost-list callers either read the cache
 * directly or queue a listener that receives a copy on the UI thread after a background load. Game
 * detection combines package prefixes and external-storage folders, the local table, and a server
 * lookup whose results are saved to that table and posted as NameFlagB events. Media add and
 * remove calls update the database, the cached lists and the per-package map together, then post
 * events.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.activity.KJGalleryActivity;
import com.quick.gamebooster.activity.VideoActivity;
import com.quick.gamebooster.callback.OnItemsLoadedListener;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.model.TrafficBase;
import com.quick.gamebooster.model.TrafficEntry;
import com.quick.gamebooster.model2.AppListChangedEvent;
import com.quick.gamebooster.model2.BoostCacheChangedEvent;
import com.quick.gamebooster.model2.FilePathConfig;
import com.quick.gamebooster.model2.NameFlagB;
import com.quick.gamebooster.model2.InfoHolder;
import com.quick.gamebooster.model2.ItemHolder;
import com.quick.gamebooster.model2.InfoHolderB;
import com.quick.gamebooster.model2.ItemHolderB;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.CollectionUtils;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.NotifyHelper;
import com.quick.gamebooster.util.ScreenUtil;
import com.quick.gamebooster.util.ThumbnailLoader;
import com.quick.gamebooster.util.TraceUtils;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoostDataManager {

	/**
	 * Read outside the lock in getInstance; volatile lets the double-checked locking there publish
	 * a fully constructed instance to other threads.
	 */
	private static volatile BoostDataManager instance = null;
	/**
	 * HTTP client used by findGamesFromServer and queryGamesFromServer for the "is_game" lookup.
	 */
	private AQuery httpClient;
	private Context context;
	/**
	 * Null until loadGamePackages runs. Once it is non-null, isGameLocal answers from this list
	 * instead of querying the gamepackages table.
	 */
	private List gamePackages;
	/**
	 * Lazy caches ordered newest first, because both loaders sort by addtime descending. saveVideo
	 * and savePicture insert at index 0 to keep that order.
	 */
	private ArrayList videoList, pictureList;
	/**
	 * Maps a package name to its TrafficEntry and AppTrafficItem objects. getMediaMap fills it,
	 * addMediaInfo adds to it, and removeVideo and removePicture keep it in step with the lists.
	 */
	private HashMap mediaByPackage = new HashMap<String, ArrayList<TrafficBase>>();
	/**
	 * Set by getMediaAppList after the first fill, so getMediaMap, which appends, is not run a
	 * second time.
	 */
	private boolean mediaMapLoaded = false;
	/**
	 * Guards the lazy load of boostGameList, so concurrent callers of getBoostGameListCache and
	 * notifyBoostGameListeners run loadBoostGames once.
	 */
	Object lock = new Object();
	/**
	 * Callers waiting for the boost list. dispatchBoostGameListeners calls each one and then
	 * removes it, so a listener is served once per registration.
	 */
	List<OnItemsLoadedListener> boostGameListeners = new ArrayList<OnItemsLoadedListener>();
	/**
	 * AppIconInfo entries from statlog, null until first loaded. It starts ordered by lastboost
	 * descending; afterwards setBoostTime moves entries to the front and addBoostGameInDB appends.
	 */
	ArrayList boostGameList;
	/**
	 * Package names mirroring boostGameList. isBoostGame reads it, so it reports false for every
	 * package until loadBoostGames or addBoostApp has filled it.
	 */
	private HashSet<String> boostGamePackages = new HashSet<String>();


	/**
	 * Receives the application context from getInstance. Registering with EventBus is what routes
	 * AppListChangedEvent to onEventAsync.
	 */
	private BoostDataManager(Context context) {
		this.context = context;
		this.httpClient = new AQuery(context);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Warms the caches off the caller's thread. Each loader checks for null first, so later
		// callers reuse what this task built.
		TaskExecutor.run(new Runnable() {

			@Override
			public void run() {
				loadGamePackages();
				getVideoList();
				getPictureList();
			}
		});
	}

	/**
	 * The first call builds the instance; later calls return it without taking the class lock.
	 */
	public static BoostDataManager getInstance() {
		if (instance == null) {
			synchronized (BoostDataManager.class) {
				if (instance == null) {
					instance = new BoostDataManager(
							ApplicationEx.getInstance());
				}
			}
		}
		return instance;
	}

	/**
	 * Drops the EventBus registration taken in the constructor, if it is still held.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.finalize();
	}

	/**
	 * With fromDb false this returns null until the list is loaded. With true it loads
	 * synchronously on the calling thread; the null check inside the lock stops a second load when
	 * another thread finished first.
	 */
	public List getBoostGameListCache(boolean fromDb) {
		if (boostGameList == null && fromDb)
			synchronized (lock) {
				if (boostGameList == null)
					boostGameList = loadBoostGames(0);
			}
		return boostGameList;
	}

	/**
	 * Queues the listener before notifying. If the list is cached, dispatch goes straight to the
	 * UI thread; otherwise a background load runs first.
	 */
	public void getBoostGameList(OnItemsLoadedListener onBoostGameLoadedListener) {
		synchronized (boostGameListeners) {
			boostGameListeners.add(onBoostGameLoadedListener);
		}
		notifyBoostGameListeners();
	}

	/**
	 * Chooses between dispatching now and loading the list first on a TaskExecutor thread. Both
	 * paths end in dispatchBoostGameListeners.
	 */
	private void notifyBoostGameListeners() {
		if (boostGameList != null) {
			dispatchBoostGameListeners();
		} else {
			TaskExecutor.run(new Runnable() {

				@Override
				public void run() {
					synchronized (lock) {
						if (boostGameList == null)
							boostGameList = loadBoostGames(0);
					}
					dispatchBoostGameListeners();
				}
			});
		}
	}

	/**
	 * Posts to the UI thread with no delay and drains the whole listener queue under its monitor.
	 * A listener added after the drain is served by its own call to notifyBoostGameListeners.
	 */
	final void dispatchBoostGameListeners() {

		TaskExecutor.scheduleTaskOnUiThread(0, new Runnable() {

			@Override
			public void run() {
				synchronized (boostGameListeners) {
					while (!boostGameListeners.isEmpty()) {
						OnItemsLoadedListener listener = boostGameListeners.get(0);
						// Each listener gets a fresh copy, so it can change or sort its list
						// without touching the shared cache.
						ArrayList items = new ArrayList();
						items.addAll(boostGameList);
						listener.onDataLoaded(items);
						// Removes by identity after the call, so the next loop pass reads the new
						// head at index 0.
						boostGameListeners.remove(listener);
					}
				}
			}
		});
	}

	/**
	 * @param sort
	 *            0 sorts by the last boost time, other values leave the order unchanged
	 */
	private ArrayList loadBoostGames(int sort) {

		// Rebuilds boostGamePackages from scratch so it matches the rows read. If an exception
		// occurs, it is swallowed and the rows read so far are returned, which may be an empty
		// list.
		Cursor c = null;
		boostGamePackages.clear();
		ArrayList items = new ArrayList();
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select * from statlog";
			switch (sort) {
				case 0:
					sql += " order by lastboost desc";
					break;
				default:
					break;
			}
			c = db.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {

				AppIconInfo info = new AppIconInfo();
				info.packageName = c.getString(c.getColumnIndex("package"));
				// size carries the row's addtime in milliseconds rather than a byte count.
				info.size = c.getLong(c.getColumnIndex("addtime"));
				info.label = AppManagerUtil.getNameByPackage(this, context, info.packageName);
				items.add(info);
				boostGamePackages.add(info.packageName);
			}
		} catch (Exception e) {

		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return items;
	}

	/**
	 * Writes one row per call. INSERT OR REPLACE turns a conflict on the table's unique key into
	 * an overwrite instead of an error.
	 */
	public void updateBoostTimeInfo(String packageName, long date, int pid) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		 SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"insert or replace into %1$s (%2$s, %3$s, %4$s) values (?, ?, ?)",
					"lastboosttime_v2", "packageName", "boostTime", "boostPid");
			db.execSQL(sql, new Object[]{packageName, date, pid});
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Returns package name to last boost time from lastboosttime_v2. Rows with an empty package
	 * name are skipped, and any Throwable ends the read and returns whatever was collected.
	 */
	public HashMap getBoostTimeInfo() {
		HashMap hash = new HashMap<String, Long>();
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from %1$s", "lastboosttime_v2");
			c = db.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {

				String packageName = c.getString(c.getColumnIndex("packageName"));
				long boostTime = c.getLong(c.getColumnIndex("boostTime"));
				if (!StringUtils.isEmpty(packageName)) {
					hash.put(packageName, boostTime);
				}
			}
		} catch (Throwable e) {

		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return hash;
	}

	/**
	 * Same scan as getBoostTimeInfo, but collects the boostPid column as an Integer for each
	 * package.
	 */
	public HashMap getBoostPidInfo() {
		HashMap hash = new HashMap<String, Integer>();
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from %1$s", "lastboosttime_v2");
			c = db.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {

				String packageName = c.getString(c.getColumnIndex("packageName"));
				int boostPid = c.getInt(c.getColumnIndex("boostPid"));
				if (!StringUtils.isEmpty(packageName)) {
					hash.put(packageName, boostPid);
				}
			}
		} catch (Throwable e) {

		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return hash;
	}

	/**
	 * If the package is in the boost set and updateItems is true, BoostAppStore records it before
	 * the row goes. The delete only runs once boostGameList is loaded, because removeBoostGameInDB
	 * synchronizes on that list. The method returns true only when the delete ran without an
	 * exception.
	 */
	public boolean removeBoostApp(String packageName, boolean updateItems) {
		boolean result = false;
		if (!TextUtils.isEmpty(packageName)) {
			if (boostGamePackages.contains(packageName) & updateItems)
				BoostAppStore.getInstance().storeBoostAppInfo(packageName);
			if (boostGameList != null) {
				if (removeBoostGameInDB(packageName)) {
					boostGamePackages.remove(packageName);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Loading the cache first fills boostGamePackages, so isBoostGame can reject duplicates. It
	 * also makes boostGameList non-null, which addBoostGameInDB synchronizes on.
	 */
	public boolean addBoostApp(String packageName) {
		boolean result = false;
		if (!TextUtils.isEmpty(packageName)) {
			getBoostGameListCache(true);
			if (!isBoostGame(packageName)) {
				if (addBoostGameInDB(packageName)) {
					boostGamePackages.add(packageName);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * EventBus calls onEventAsync on a background thread. The first-run flag is committed as false
	 * before the scan, so only the first app-list change triggers checkInstalledGames.
	 */
	public void onEventAsync(AppListChangedEvent event) {
		boolean firstrun = ApplicationEx.getInstance().getGlobalSettingPreference()
				.getBoolean("gameboost_firstrun", true);
		if (firstrun) {
			ApplicationEx.getInstance().getGlobalSettingPreference().edit()
					.putBoolean("gameboost_firstrun", false).commit();
			checkInstalledGames();
		}
	}

	/**
	 * Checks in order: prefix or storage folders, the local game table, then the boost list. A
	 * null or empty name returns false before any lookup.
	 */
	public boolean isGameOrInBoostList(String packageName) {
		if (CommonUtil.isEmpty(packageName)) return false;

		if (isGameWithPrefix(packageName)) return true;
		if (isGameLocal(packageName)) return true;
		if (isBoostGame(packageName)) return true;

		return false;
	}

	/**
	 * Packages already known as games are announced right away with a false flag. Other non-system
	 * apps are batched for one server lookup, and system apps that are not known games are
	 * skipped.
	 */
	private void checkInstalledGames() {
		List localGames = new ArrayList();
		PackageManager packageManager = context.getPackageManager();
		for (String pkg : (Set<String>) ApplicationEx.getInstance().getInstallAppMap().keySet()) {
			try {
				// Throws for a package no longer installed. The empty catch skips that package and
				// continues with the rest.
				ApplicationInfo info = packageManager.getApplicationInfo(pkg, 0);
				if (isGameWithPrefix(pkg) || isGameLocal(pkg)) {
					EventBus.getDefault().post(new NameFlagB(pkg, false));
				} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					localGames.add(pkg);
				}
			} catch (Exception e) {
			}

		}
		queryGamesFromServer(localGames, false);
	}

	/**
	 * pkgList is sent as the caller gives it, normally a comma-joined string. A non-empty reply
	 * posts a single NameFlagB for the whole request string with show_noti, then saves the
	 * returned packages.
	 */
	public void findGamesFromServer(String pkgList, final boolean show_noti) {

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("action", "is_game");
			jsonData.put("pkg_list", pkgList);
			jsonData.put("aid", android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID));
			jsonData.put("client", 1);
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0);
				jsonData.put("ver", pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonData.put("ch", NotifyHelper.getChannel(context));
			jsonData.put("sub_ch",
					ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
			jsonData.put("model", ScreenUtil.getDeviceModel());
			jsonData.put("osver", ScreenUtil.getOSVersion());
			// The JSON is not changed between this toString call and the one for "data", so the
			// signed text and the sent text are the same string.
			String sig = CommonUtil.MD5Encode(jsonData.toString() + "_SALT_PLACEHOLDER");
			Map params = new HashMap<>();
			params.put("data", jsonData.toString());
			params.put("v", sig);
			httpClient.ajax("http://api.example/view/portal/api.php", params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					try {
						// A result is used only when the HTTP code is 200 and the body's
						// status.code is 0. Every other reply is dropped without a retry.
						int code = status.getCode();
						if (code == 200) {
							int responceCode = object.getJSONObject("status").optInt("code");
							if (responceCode == 0) {
								JSONArray data = object.getJSONArray("data");
								if (data != null && data.length() > 0) {

									EventBus.getDefault().post(new NameFlagB(pkgList, show_noti));
									List list = new ArrayList();
									for (int i = 0; i < data.length(); i++) {
										list.add(data.getString(i));
									}
									saveGamePackages(list);
								}
							}
						}
					} catch (Exception e) {
						Logger.logDebug("error", e.getStackTrace().toString());
					}
				}
			});
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		}
	}

	/**
	 * Packages are joined into one comma-separated string. Unlike findGamesFromServer, every
	 * package in the reply gets its own NameFlagB carrying autoSend, and all of them are saved in
	 * one batch.
	 */
	private void queryGamesFromServer(List gamePackages, final boolean autoSend) {


		if (gamePackages.isEmpty()) return;
		String pkgList = "";
		// Collects the server's game packages across the callback loop, so saveGamePackages runs
		// once with the whole batch.
		final List list = new ArrayList();
		for (Object pkg : gamePackages) {
			pkgList += "," + pkg;
		}
		// This drops the leading comma: ["a","b"] gives ",a,b" and then "a,b". An empty
		// gamePackages returns early above, so the string is never empty here.
		pkgList = pkgList.substring(1, pkgList.length());

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("action", "is_game");
			jsonData.put("pkg_list", pkgList);
			jsonData.put("aid", android.provider.Settings.Secure.getString(context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID));
			jsonData.put("client", 1);
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(ApplicationEx.getInstance().getPackageName(), 0);
				jsonData.put("ver", pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonData.put("ch", NotifyHelper.getChannel(context));
			jsonData.put("sub_ch",
					ApplicationEx.getInstance().getGlobalSettingPreference().getString("sub_ch", ""));
			jsonData.put("model", ScreenUtil.getDeviceModel());
			jsonData.put("osver", ScreenUtil.getOSVersion());
			String sig = CommonUtil.MD5Encode(jsonData.toString() + "_SALT_PLACEHOLDER");
			Map params = new HashMap<>();
			params.put("data", jsonData.toString());
			params.put("v", sig);
			httpClient.ajax("http://api.example/view/portal/api.php", params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					try {
						int code = status.getCode();
						if (code == 200) {
							int responceCode = object.getJSONObject("status").optInt("code");
							if (responceCode == 0) {
								JSONArray data = object.getJSONArray("data");
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {

										String pkg =data.getString(i);
										list.add(pkg);
										EventBus.getDefault().post(new NameFlagB(pkg, autoSend));
									}
									saveGamePackages(list);
								}
							}
						}
					} catch (Exception e) {
						Logger.logDebug("error", e.getStackTrace().toString());
					}
				}
			});
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		}
	}

	/**
	 * The database is written, and the gamePackages list that isGameLocal reads from memory is
	 * updated too once it has been loaded.
	 */
	public void saveGamePackages(List gamePackages) {
		// INSERT OR REPLACE lets a package already in the table be written again without failing.
		// The in-memory list is only updated when already loaded; a null list is left for
		// loadGamePackages to read from the database later.
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		try {
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (Object pkg : gamePackages) {
				String sql = "insert or replace into gamepackages (package) values (?)";
				db.execSQL(sql, new Object[]{pkg});

			}
			if (this.gamePackages != null) {
				// Takes the same monitor that loadGamePackages holds while filling the list, so
				// appends here wait for an in-progress load.
				synchronized (this.gamePackages) {
					for (Object pkg : gamePackages) {
						// The contains check keeps the list free of duplicates when the server
						// returns a package already known.
						if (!this.gamePackages.contains(pkg)) this.gamePackages.add(pkg);
					}
				}
			}
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {
			dbHelper.close();
		}

	}

	/**
	 * Before loadGamePackages has run, a single keyed query answers instead. Once the field is
	 * set, only the memory list is consulted.
	 */
	public boolean isGameLocal(String packageName) {

		if (gamePackages != null) {
			return gamePackages.contains(packageName);
		}

		SQLiteDatabase db = null;
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		boolean isGame = false;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from %1$s where %2$s = ?", "gamepackages", "package");
			c = db.rawQuery(sql, new String[]{packageName});
			if (c.moveToFirst()) {
				isGame = true;
			}

		} catch (Exception e) {
		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return isGame;
	}

	/**
	 * Loads the known game packages from the local database once.
	 */
	final void loadGamePackages() {
		// The field is assigned an empty list before rows are read, so isGameLocal answers from it
		// at once and sees only the rows added so far.
		Cursor c = null;
		if (gamePackages == null) {
			gamePackages = new ArrayList();
			synchronized (gamePackages) {

				DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getReadableDatabase();
					String sql = String.format("select * from %1$s", "gamepackages");
					c = db.rawQuery(sql, null);
					while (c != null && c.moveToNext()) {

						String pkg = c.getString(c.getColumnIndex("package"));
						gamePackages.add(pkg);
					}
				} catch (Exception e) {
					Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
				} finally {

					if (db != null) {

						db.close();
					}

					if (c != null) {

						c.close();
					}
					dbHelper.close();
				}

			}
		}
	}

	/**
	 * Synchronized on this instance together with removeBoostGameInDB and updateBoostCount.
	 * boostGameList must already be loaded; addBoostApp ensures that. REPLACE writes only package
	 * and addtime, so if a conflicting row exists, its other columns fall back to their defaults.
	 */
	public synchronized boolean addBoostGameInDB(String packageName) {

		Logger.logDebug("DATABASE", "addGameStat");
		Date now = new Date();
		boolean added = false;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			String sql = String.format("replace into %1$s (%2$s, %3$s) values (?, ?)",
					"statlog", "package", "addtime");
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{packageName, now.getTime()});

			added = true;
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			Logger.logDebug("DATABASE", "addGameStat exception : " + e.getMessage());
		} catch (Throwable e) {
		} finally {

			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		// added becomes true only when execSQL returned. The cache entry is appended at the end,
		// with the same addtime that was written to the database.
		if (added) {
			AppIconInfo info = new AppIconInfo();
			info.packageName = packageName;
			info.size = now.getTime();
			info.label = AppManagerUtil.getNameByPackage(this, context, info.packageName);
			synchronized (boostGameList) {
				boostGameList.add(info);
			}

		}
		return added;
	}

	/**
	 * The row is deleted first, then the first cached entry with the same package name is removed.
	 * When none matches, rmv stays null and remove(null) takes nothing out unless the list holds a
	 * null.
	 */
	public synchronized boolean removeBoostGameInDB(String packageName) {

		Logger.logDebug("ACTION_PACKAGE_REMOVED", "Remove Game Stat " + packageName);
		boolean removed = false;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			String sql = String.format("delete from %1$s where %2$s = ?",
					"statlog", "package");
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{packageName});

			removed = true;
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} catch (Throwable e) {
		} finally {

			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		if (removed) {
			synchronized (boostGameList) {
				AppIconInfo rmv = null;
				for (AppIconInfo item : (ArrayList<AppIconInfo>) boostGameList) {
					if (item.packageName.equals(packageName)) {
						rmv = item;
						break;
					}
				}
				boostGameList.remove(rmv);
			}
		}
		return removed;
	}

	/**
	 * Moves the package to the front of the cached list and posts BoostCacheChangedEvent after
	 * 3000 ms. The count update runs in the background either way. For a package not in the list,
	 * that update inserts a new statlog row with boostcount 1 and addtime 0.
	 */
	public void setBoostTime(final String packageName) {
		getBoostGameListCache(true);
		synchronized (boostGameList) {
			AppIconInfo result = null;
			for (AppIconInfo item : (ArrayList<AppIconInfo>) boostGameList) {
				if (item.packageName.equals(packageName)) {
					result = item;
					break;
				}
			}
			if (result != null) {
				boostGameList.remove(result);
				boostGameList.add(0, result);
				TaskExecutor.schedule(3000, new Runnable() {

					@Override
					public void run() {
						EventBus.getDefault().post(new BoostCacheChangedEvent());
					}
				});
			}
		}
		TaskExecutor.run(new Runnable() {

			@Override
			public void run() {

				updateBoostCount(packageName);
			}
		});

	}

	/**
	 * A read-modify-write of one statlog row. For example, boostcount 4 with totaltime T and
	 * addtime A is replaced by 5, T, A and lastboost set to now. A missing row reads as zeros, so
	 * the package is written with count 1.
	 */
	private synchronized void updateBoostCount(String packageName) {
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			long last = new Date().getTime();
			c = db.rawQuery(String.format("select * from %1$s where %2$s = ?",
					"statlog", "package"), new String[]{packageName});
			long totalTime = 0;
			int boostCount = 0;
			long addtime = 0;
			if (c.moveToFirst()) {
				boostCount = c.getInt(c.getColumnIndex("boostcount"));
				totalTime = c.getLong(c.getColumnIndex("totaltime"));
				addtime = c.getLong(c.getColumnIndex("addtime"));
			}
			boostCount += 1;
			String sql = String
					.format("replace into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s) values (?, ?, ?, ?, ?)",
							"statlog", "package", "totaltime", "boostcount",
							"addtime", "lastboost");
			db.execSQL(sql, new Object[]{packageName, totalTime, boostCount, addtime, last});
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {

			if (db != null) {

				db.close();
			}

			if (c != null) {

				c.close();
			}
			dbHelper.close();
		}

	}

	/**
	 * Returns 0 both when no runninglog row exists and when the query fails.
	 */
	public int getConfirmCount(String packageName) {

		Cursor c = null;
		int count = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {

			db = dbHelper.getReadableDatabase();
			String sql = "select confirmcount from runninglog where package = ?";
			c = db.rawQuery(sql, new String[]{packageName});
			if (c.moveToFirst())
				count = c.getInt(0);

		} catch (Exception e) {

			Logger.logDebug("error", e.getStackTrace().toString());

		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return count;
	}

	/**
	 * A current count of 0 takes the REPLACE path, which also covers a row that stores 0. Any
	 * other count updates the confirmcount column in place. getConfirmCount opens and closes its
	 * own helper before this one opens the database.
	 */
	public void setConfirmCount(String packageName, int value) {

		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			String sql;
			Object[] args;
			int count = getConfirmCount(packageName);
			if (count == 0) {
				sql = String.format("replace into %s (%s, %s) values (?, ?)", "runninglog",
						"package", "confirmcount");
				args = new Object[]{packageName, value};
			} else {
				sql = String.format("update %s set %s = ? where %s = ?", "runninglog",
						"confirmcount", "package");
				args = new Object[]{value, packageName};
			}
			db = dbHelper.getReadableDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * A null or empty name returns every video. TrafficEntry fields are reused: uid is the id,
	 * rxBytes the duration ("during"), txBytes the file size and totalBytes the addtime.
	 * updateVideo and removeVideo use addtime to find the row.
	 */
	public ArrayList getVideoListForPackageName(String packagename) {
		SQLiteDatabase db = null;
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		ArrayList result = new ArrayList();
		try {
			db = dbHelper.getReadableDatabase();
			if (!TextUtils.isEmpty(packagename)) {
				String sql = String.format("select * from %1$s where %2$s = ? order by %3$s desc",
						"video", "package", "addtime");
				c = db.rawQuery(sql, new String[]{packagename});
			} else {
				String sql = String.format("select * from %1$s order by %2$s desc", "video", "addtime");
				c = db.rawQuery(sql, null);
			}
			while (c.moveToNext()) {
				TrafficEntry info = new TrafficEntry();
				info.uid = c.getInt(c.getColumnIndex("id"));
				info.packageName = c.getString(c.getColumnIndex("package"));
				info.label = c.getString(c.getColumnIndex("gamename"));
				info.path = c.getString(c.getColumnIndex("filename"));
				info.rxBytes = c.getInt(c.getColumnIndex("during"));
				info.txBytes = c.getInt(c.getColumnIndex("filesize"));
				info.totalBytes = c.getLong(c.getColumnIndex("addtime"));
				result.add(info);
			}
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return result;
	}

	/**
	 * Same query shape for the picture table. AppTrafficItem is reused as type for the id, rxBytes
	 * for the file size and txBytes for the addtime, which removePicture and updatePicture match
	 * on.
	 */
	private ArrayList loadPictures(String packagename) {
		SQLiteDatabase db = null;
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		ArrayList result = new ArrayList();
		try {
			db = dbHelper.getReadableDatabase();
			if (!TextUtils.isEmpty(packagename)) {
				String sql = String
						.format("select * from %1$s where %2$s = ? order by %3$s desc", "picture",
								"package", "addtime");
				c = db.rawQuery(sql, new String[]{packagename});
			} else {
				String sql = String
						.format("select * from %1$s order by %2$s desc", "picture", "addtime");
				c = db.rawQuery(sql, null);
			}
			while (c.moveToNext()) {
				AppTrafficItem info = new AppTrafficItem();
				info.type = c.getInt(c.getColumnIndex("id"));
				info.packageName = c.getString(c.getColumnIndex("package"));
				info.label = c.getString(c.getColumnIndex("gamename"));
				info.path = c.getString(c.getColumnIndex("filename"));
				info.rxBytes = c.getInt(c.getColumnIndex("filesize"));
				info.txBytes = c.getLong(c.getColumnIndex("addtime"));
				result.add(info);
			}
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} catch (Throwable e) {
		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return result;
	}

	/**
	 * Writes the entry with the column mapping read back by getVideoListForPackageName: rxBytes to
	 * during, txBytes to filesize, totalBytes to addtime.
	 */
	public boolean addVideo(TrafficEntry videoInfo) {
		Logger.logDebug("DATABASE", "addVideoInfo");
		boolean result = false;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {

			String sql = String
					.format("insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s) values (?, ?, ?, ?, ?, ?)",
							"video", "package", "gamename", "filename",
							"during", "filesize", "addtime");
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{videoInfo.packageName, videoInfo.label,
					videoInfo.path, videoInfo.rxBytes,
					videoInfo.txBytes, videoInfo.totalBytes});
			result = true;

		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			Logger.logDebug("DATABASE", "addVideoInfo exception : " + e.getMessage());
		} catch (Throwable e) {
		} finally {
			if (db != null) db.close();
			dbHelper.close();
			Logger.logDebug("DATABASE", "addVideoInfo suc : " + videoInfo.path);
		}
		return result;
	}

	/**
	 * The row is found by the old entry's addtime (totalBytes), and addtime itself is not in the
	 * SET list. After the update the row still has that key, which removeVideo later matches.
	 */
	public boolean updateVideo(TrafficEntry oldVideoInfo, TrafficEntry videoInfo) {
		Logger.logDebug("DATABASE", "updateVideoInfo");
		boolean result = false;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {

			String sql = String
					.format("update %1$s SET %2$s=?, %3$s=?, %4$s=?, %5$s=?, %6$s=? WHERE %7$s=?",
							"video", "package", "gamename", "filename",
							"during", "filesize", "addtime");
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{videoInfo.packageName, videoInfo.label, videoInfo.path,
					videoInfo.rxBytes, videoInfo.txBytes, oldVideoInfo.totalBytes});
			result = true;
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			Logger.logDebug("DATABASE", "updateVideoInfo exception : " + e.getMessage());
		} catch (Throwable e) {
		} finally {
			if (db != null) db.close();
			dbHelper.close();
			Logger.logDebug("DATABASE", "updateVideoInfo suc : " + videoInfo.path);
		}
		return result;
	}

	/**
	 * duration is in seconds: it is used only when MediaPlayer gives no duration, so 12 becomes
	 * 12000 ms. ItemHolder is posted even if the insert fails, but the caches change only on
	 * success.
	 */
	public void saveVideo(int duration) {
		try {

			TrafficEntry videoInfo = new TrafficEntry();
			videoInfo.packageName = ApplicationEx.getInstance().sPlaceholderLabel;
			videoInfo.label = AppManagerUtil.getNameByPackage(this, context, videoInfo.packageName);
			videoInfo.path = ApplicationEx.getInstance().unusedHelper.filePath;
			File file = new File(videoInfo.path);
			// File.length gives 0 for a missing file, so txBytes is 0 in that case.
			videoInfo.txBytes = file.length();
			videoInfo.totalBytes = new Date().getTime();
			// Released in the finally block whether or not prepare succeeded. The input stream is
			// closed before the release.
			MediaPlayer mp = new MediaPlayer();
			FileInputStream fs = null;
			try {

				fs = new FileInputStream(videoInfo.path);
				mp.setDataSource(fs.getFD());
				mp.prepare();
				videoInfo.rxBytes = mp.getDuration();
			} catch (Exception e) {
				Logger.logDebug("error", e.getStackTrace().toString());
			} finally {

				if (fs != null) {

					fs.close();
				}
				mp.release();
				if (videoInfo.rxBytes == 0) {

					videoInfo.rxBytes = duration * 1000;
				}
			}
			if (addVideo(videoInfo)) {
				if (videoList != null) {
					videoList.add(0, videoInfo);
				}
				addMediaInfo(videoInfo);
			}
			EventBus.getDefault().post(new ItemHolder(videoInfo));
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		}
	}

	/**
	 * Deletes every video row whose addtime equals totalBytes; the long is formatted into the SQL
	 * text. A failed delete returns false and leaves the file and caches alone.
	 */
	public boolean removeVideo(TrafficEntry videoInfo) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			String sql = String.format("delete from %1$s where %2$s = %3$d",
					"video", "addtime", videoInfo.totalBytes);
			db.execSQL(sql);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			Logger.logDebug("DATABASE", "removeVideo exception : " + e.getMessage());
		} catch (Throwable e) {
			// errors other than exceptions still go on to remove the file
			result = true;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			dbHelper.close();
		}
		if (!result) {
			Logger.logDebug("DATABASE", String.format("removeVideo %s %d", videoInfo.path, (result ? 1 : 0)));
			return result;
		}
		File file = new File(videoInfo.path);
		if (file != null) {
			try {
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				Logger.logDebug("error", e.getStackTrace()
						.toString());
			} catch (Throwable e) {
			} finally {
				if (videoList != null) {
					videoList.remove(videoInfo);
				}
				// An emptied per-package list is dropped from the map, so getMediaAppList never
				// calls get(0) on an empty list.
				if (mediaByPackage != null) {
					ArrayList list = (ArrayList) mediaByPackage.get(videoInfo.packageName);
					if (!CollectionUtils.isEmpty(list)) {
						list.remove(videoInfo);
						if (list.isEmpty()) mediaByPackage.remove(videoInfo.packageName);
					} else {
						mediaByPackage.remove(videoInfo.packageName);
					}
				}
				// These two events run from the finally block, so they are posted even when
				// deleting the file throws.
				EventBus.getDefault()
						.post(new FilePathConfig().setFilePath(videoInfo.path));
				EventBus.getDefault().post(new ItemHolderB(null));

			}
		} else {
			Logger.logDebug("DATABASE", String.format("removeVideo %s %d", videoInfo.path, (result ? 1 : 0)));
		}
		return result;
	}

	/**
	 * Inside a transaction. An exception returns before any cache or event work. On success the
	 * thumbnail is requested, InfoHolder posted, and the picture put first in pictureList and its
	 * package list.
	 */
	public void savePicture(AppTrafficItem pictureInfo) {
		Logger.logDebug("DATABASE", "savePicture:" + pictureInfo.path);
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = String.format(
					"insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s) values (?, ?, ?, ?, ?)",
					"picture", "package", "gamename", "filename", "filesize", "addtime");
			db.beginTransaction();
			db.execSQL(sql, new Object[]{pictureInfo.packageName, pictureInfo.label, pictureInfo.path,
					pictureInfo.rxBytes, pictureInfo.txBytes});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
			return;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		Logger.logDebug("DATABASE", "save picture info suc");
		ThumbnailLoader.getInstance(context).getThumbnailForMedia(pictureInfo.path, false);
		EventBus.getDefault().post(new InfoHolder(pictureInfo));
		if (pictureList != null) {
			pictureList.add(0, pictureInfo);
		}
		addMediaInfo(pictureInfo);
	}

	/**
	 * Everything after the delete sits in finally, so the caches, the file and the events are
	 * updated even if the database delete fails.
	 */
	public void removePicture(AppTrafficItem pictureInfo) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = String.format("delete from %1$s where %2$s = %3$d",
					"picture", "addtime", pictureInfo.txBytes);
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (pictureList != null) {
				pictureList.remove(pictureInfo);
			}
			if (mediaByPackage != null) {
				ArrayList list = (ArrayList) mediaByPackage.get(pictureInfo.packageName);
				if (!CollectionUtils.isEmpty(list)) {
					list.remove(pictureInfo);
					if (list.isEmpty()) mediaByPackage.remove(pictureInfo.packageName);
				} else {
					mediaByPackage.remove(pictureInfo.packageName);
				}
			}
			File file = new File(pictureInfo.path);
			try {
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				Logger.logDebug("error", e.getStackTrace()
						.toString());
			} finally {
				EventBus.getDefault()
						.post(new FilePathConfig().setFilePath(pictureInfo.path));
				EventBus.getDefault().post(new InfoHolderB(null));
			}
		}
	}

	/**
	 * The row is found by the old item's addtime (txBytes), and addtime is not changed.
	 * pictureList and mediaByPackage are not touched here.
	 */
	public void updatePicture(AppTrafficItem oldpictureInfo, AppTrafficItem pictureInfo) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String sql = String
					.format("update %1$s SET %2$s=?, %3$s=?, %4$s=?, %5$s=? WHERE %6$s=?",
							"picture", "package", "gamename", "filename", "filesize", "addtime");
			db.beginTransaction();
			db.execSQL(sql, new Object[]{pictureInfo.packageName, pictureInfo.label, pictureInfo.path,
					pictureInfo.rxBytes, oldpictureInfo.txBytes});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Not synchronized. The constructor's background task normally fills this first, and later
	 * calls return the same list.
	 */
	public ArrayList getVideoList() {
		if (videoList == null) {
			videoList = getVideoListForPackageName(null);
		}
		return videoList;
	}

	/**
	 * Same lazy pattern as getVideoList, backed by loadPictures(null).
	 */
	public ArrayList getPictureList() {
		if (pictureList == null) {
			pictureList = loadPictures(null);
		}
		return pictureList;
	}

	/**
	 * @param str
	 * @return whether the package matches a known game publisher prefix or has Unity cache folders
	 */
	public boolean isGameWithPrefix(String str) {
		// Prefixes are compared without regard to case, so "com.King.Game" matches "com.king.". If
		// no prefix matches, three cache folders under Android/data/<package> are probed on
		// external storage.
		boolean result = false;
		if (str != null) {
			List<String> gamePkgPrefixs = Arrays.asList(
					"com.ea.",
					"com.gameloft.android.ANMP.",
					"com.king.",
					"com.glu.",
					"com.gamevil.",
					"com.igg.android.",
					"com.kabam.",
					"com.disney.",
					"com.com2us.",
					"com.ubisoft.",
					"co.romesoft.toddlers.",
					"com.aceviral.",
					"com.activision.",
					"com.aemobile.games.",
					"com.creativemobile.",
					"com.fgol.",
					"com.forthblue.",
					"com.halfbrick.",
					"com.imangi.",
					"com.kiloo.",
					"com.miniclip.",
					"com.natenai.",
					"com.outfit7.",
					"com.ansangha.",
					"com.supercell.",
					"com.umonistudio.",
					"com.zeptolab.",
					"com.rovio.",
					"com.mojang.",
					"jp.naver.",
					"com.blizzard."
			);
			for (String pkgPrefix : gamePkgPrefixs) {
				if (str.toLowerCase().startsWith(pkgPrefix.toLowerCase())) {
					result = true;
					break;
				}
			}


			// Unity games leave shader caches under Android/data
			if (!result) {
				String SDCARD = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
				File filePath = new File(SDCARD + File.separator + str + "/cache/UnityShaderCache");

				if (filePath != null && filePath.exists()) {
					result = true;
				}
			}
			if (!result) {
				String SDCARD = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
				File filePath = new File(SDCARD + File.separator + str + "/files/shader");

				if (filePath != null && filePath.exists()) {
					result = true;
				}
			}
			if (!result) {
				String SDCARD = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
				File filePath = new File(SDCARD + File.separator + str + "/files/unitycache");

				if (filePath != null && filePath.exists()) {
					result = true;
				}
			}
			if (result) {
				// Exact-name exclusion, applied only after a positive result.
				// "jp.naver.line.android" matches the "jp.naver." prefix but ends up false.
				List<String> whilePkgPrefixs = Arrays.asList(
						"jp.naver.line.android"
				);
				if (whilePkgPrefixs.contains(str)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * The database branch below is used only while boostGamePackages is null.
	 */
	public boolean isBoostGame(String packageName) {
		boolean result = false;
		if (boostGamePackages != null) {
			return boostGamePackages.contains(packageName);
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from %1$s where %2$s = ?", "statlog", "package");
			c = db.rawQuery(sql, new String[]{packageName});
			if (c.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			Logger.logDebug("error", e.getStackTrace().toString());

		} finally {

			if (c != null) {

				c.close();
			}

			if (db != null) {

				db.close();
			}
			dbHelper.close();
		}
		return result;
	}

	/**
	 * The locale is applied to the given context before VideoActivity starts.
	 */
	public void playGameVideo(Context context, String packageName) {
		LocaleManager.updateLocaleIfNeed(context);
		VideoActivity.playMedia(context, packageName);
	}

	public void viewPicture(Context context, String path) {
		KJGalleryActivity.toGallery(context, new String[]{path});
	}

	public ArrayList getMediaAppList() {
		// getMediaMap appends to the map without clearing it, so the map is cleared first and this
		// runs only once. Calling it on a filled map would add every item a second time.
		if (!mediaMapLoaded) {
			mediaByPackage.clear();
			getMediaMap();
			mediaMapLoaded = true;
		}
		// Takes element 0 of each package's list as that package's representative. That is the
		// newest item added by addMediaInfo, or the first picture when getMediaMap built the list.
		ArrayList result = new ArrayList();

		Set<Map.Entry<String, ArrayList<TrafficBase>>> sets = mediaByPackage.entrySet();
		for (Map.Entry<String, ArrayList<TrafficBase>> item : sets) {
			result.add(item.getValue().get(0));
		}

        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // The negation sorts descending: for times 100 and 200 the compare returns 1, so
                // the item at 200 comes first.
                return (-new Long(getTimeByClass(o1)).compareTo(new Long(getTimeByClass(o2))));
            }
        });
		return result;
	}

	/**
	 * Picks the addtime field for each type. Any other class yields 0, so it sorts after positive
	 * times.
	 */
	public long getTimeByClass(Object obj) {
		if (obj.getClass() == TrafficEntry.class) {
			return ((TrafficEntry) obj).totalBytes;
		} else if (obj.getClass() == AppTrafficItem.class) {
			return ((AppTrafficItem) obj).txBytes;
		}
		return 0;
	}

	/**
	 * Returns the map's own list, or null for a package with no media, so changes by the caller
	 * affect the cache.
	 */
	public ArrayList getAppMediaByPackname(String packagename) {
		return (ArrayList) mediaByPackage.get(packagename);
	}

	public void addMediaInfo(TrafficBase media) {
		// Uses an exact class comparison, so subclasses of either type are not added. A new item
		// goes to index 0 of an existing package list.
		if (media.getClass() == TrafficEntry.class) {
			TrafficEntry entry = (TrafficEntry) media;
			if (mediaByPackage != null) {
				if (mediaByPackage.containsKey(entry.packageName)) {
					((ArrayList) mediaByPackage.get(entry.packageName)).add(0, entry);
				} else {
					ArrayList list = new ArrayList();
					list.add(entry);
					mediaByPackage.put(entry.packageName, list);
				}
			}
		} else if (media.getClass() == AppTrafficItem.class) {
			AppTrafficItem entry = (AppTrafficItem) media;
			if (mediaByPackage != null) {
				if (mediaByPackage.containsKey(entry.packageName)) {
					((ArrayList) mediaByPackage.get(entry.packageName)).add(0, entry);
				} else {
					ArrayList list = new ArrayList();
					list.add(entry);
					mediaByPackage.put(entry.packageName, list);
				}
			}
		}
	}

	/**
	 * Appends without clearing, so it must run on an empty map; getMediaAppList clears the map
	 * first. Pictures are added before videos, each in the addtime-descending order of the loaded
	 * lists.
	 */
	public HashMap getMediaMap() {
		if (pictureList == null) pictureList = loadPictures(null);
		for (TrafficBase item : (ArrayList<TrafficBase>) pictureList) {
			AppTrafficItem entry = (AppTrafficItem) item;
			if (mediaByPackage.containsKey(entry.packageName)) {
				((ArrayList) mediaByPackage.get(entry.packageName)).add(item);
			} else {
				ArrayList list = new ArrayList();
				list.add(item);
				mediaByPackage.put(entry.packageName, list);
			}
		}

		if (videoList == null) videoList = getVideoListForPackageName(null);
		for (TrafficBase item : (ArrayList<TrafficBase>) videoList) {
			TrafficEntry entry = (TrafficEntry) item;
			if (mediaByPackage.containsKey(entry.packageName)) {
				((ArrayList) mediaByPackage.get(entry.packageName)).add(item);
			} else {
				ArrayList list = new ArrayList();
				list.add(item);
				mediaByPackage.put(entry.packageName, list);
			}
		}
		return mediaByPackage;
	}
}

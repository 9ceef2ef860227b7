/*
 * Keeps per-package game run records in the "info" SQLite table and answers count and runtime-sum
 * queries by day, yesterday and current week, plus validity toggles and a list of valid packages.
 * Each row is keyed by package, year, zero-based month, week of year and Calendar day of week, and
 * only rows with valid = 1 are counted. Every query or write opens a fresh DatabaseHelper, runs
 * one statement and closes cursor, database and helper in finally. Public methods are reached
 * through the single shared instance, and the synchronized methods serialize database access on
 * it. Week totals fall back to summing seven day queries when the week crosses a month or year.
 */
package com.quick.gamebooster.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.model.DateStamp;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class RuntimeStatsStore {

	/**
	 * Volatile so the double-checked locking in instance() sees a fully constructed object.
	 */
	private static volatile RuntimeStatsStore sInstance;

	private static String tableName = "gameruntimetable";
	private static String packageColumn = "package";
	private static String yearColumn = "year";
	private static String monthColumn = "month";
	private static String weekColumn = "week";
	private static String dayColumn = "day";
	private static String runtimeColumn = "runtime";
	private static String timestampColumn = "timestamp";
	private static String validColumn = "valid";	// whether the row is counted in the statistics
	private Context context;

	private RuntimeStatsStore(Context context){
		this.context = context;
	}
	
	/**
	 * Only the first caller's Context is kept; later calls return the existing instance whatever
	 * Context they pass.
	 */
	public static RuntimeStatsStore instance(Context context) {
		if (sInstance == null) {
			synchronized(RuntimeStatsStore.class) {
				if(sInstance == null) {
					sInstance = new RuntimeStatsStore(context);
				}
			}
		}
		return sInstance;
	}
	
	private int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * Calendar.MONTH is zero-based, so January is stored and queried as 0.
	 */
	private int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}
	
	private int getCurrentWeek() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
	 */
	private int getCurrentDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Counts valid rows, one per recorded run, for one package on one exact day; returns 0 when
	 * nothing matches or the query throws.
	 */
	private synchronized int queryStartCount(String packageName, int year, int month, int week, int dayOfWeek) {
		int count = 0;
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			// Only the package name is bound as an argument; the date parts are ints concatenated
			// into the SQL.
			cursor = db.rawQuery("select count(*) from "+ tableName +" where "+ packageColumn +" = ?"
			+ " and " +  yearColumn + " = " +  year
			+ " and " + monthColumn + " = " + month 
			+ " and " + weekColumn + " = " + week 
			+ " and " + dayColumn + " = " + dayOfWeek
			+ " and " + validColumn + " = 1", new String[] { packageName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return count;
	}
	
	public int getTodayStartCount(String packageName) {
		return queryStartCount(packageName, getCurrentYear(), getCurrentMonth(), getCurrentWeek(), getCurrentDayOfWeek());
	}
	
	/**
	 * Same day filter as queryStartCount but without a package condition, so it counts valid runs
	 * across all packages.
	 */
	public synchronized int getTodayTotalStartCount() {
		int count = 0;
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from "+ tableName +" where "
			+ yearColumn + " = " + getCurrentYear()
			+ " and " + monthColumn + " = " + getCurrentMonth() 
			+ " and " + weekColumn + " = " + getCurrentWeek() 
			+ " and " + dayColumn + " = " + getCurrentDayOfWeek()
			+ " and " + validColumn + " = 1", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return count;
	}
	
	public int getYesterdayStartCount(String packageName) {
		// All four fields come from one shifted Calendar, so on the 1st of a month the previous
		// month, week and year roll back together.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return queryStartCount(packageName, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	// Date of the given day within the current week
	private Calendar getCalendarOfDayOfWeek(int dayOfWeek) {
		// Shifts today by the day difference, for example today Wednesday (4) asked for Sunday (1)
		// moves back 3 days, and asked for Saturday (7) moves forward 3.
		Calendar ret = Calendar.getInstance();
		ret.add(Calendar.DATE, dayOfWeek - getCurrentDayOfWeek());
		return ret;
	}
	
	/**
	 * Year, month and week are read from the shifted date, so a day falling in the previous month
	 * is matched with that month's values.
	 */
	public int getDayOfWeekStartCount(String packageName, int dayOfWeek) {
		Calendar calendar = getCalendarOfDayOfWeek(dayOfWeek);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		Logger.logDebug("runtime", ":" + year + ", " + month + ", " + ", dayOfMonth" + calendar.get(Calendar.DAY_OF_MONTH) + ", week: " + week + ", dayOfWeek" + dayOfWeek);
		return queryStartCount(packageName, year, month, week, dayOfWeek);
	}
	
	/**
	 * Leaves out the day filter, so every valid row of that package in the given year, month and
	 * week is counted.
	 */
	public synchronized int getWeekStartCount(String packageName, int year, int month, int week)  {
		int count = 0;
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from "+ tableName +" where " + packageColumn + " = ?"
							+ " and " + yearColumn + " = " + year
							+ " and " + monthColumn + " = " + month 
							+ " and " + weekColumn + " = " + week
							+ " and " + validColumn + " = 1", new String[] { packageName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return count;
	}
	
	public int getThisWeekStartCount(String packageName) {
		int week = getCurrentWeek();
		// the first week may span the turn of the year, and any week may span a month boundary,
		// so such weeks are summed day by day
		if (week == 1 || getCalendarOfDayOfWeek(1).get(Calendar.MONTH) != getCurrentMonth()) {
			// Taken when Sunday of this week lies in another month than today, for example today
			// is the 2nd and Sunday was the 28th of the previous month, because rows of one week
			// then carry two month values; days not yet reached simply match no rows.
			int count = 0;
			for (int i = 1; i <= 7; ++i) {
				count += getDayOfWeekStartCount(packageName, i);
			}
			return count;
		} else {
			// Sunday and today share the month here, so one week query covers the recorded days.
			return getWeekStartCount(packageName, getCurrentYear(), getCurrentMonth(), week);
		}
	}
	
	/**
	 * Sums the runtime column of valid rows for one package on one day; ret stays 0 when the query
	 * throws.
	 */
	private synchronized long queryRuntimeSum(String packageName, int year, int month, int week, int dayOfWeek) {
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		long ret = 0;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select sum(" + runtimeColumn + ") from " + tableName +" where "+ packageColumn +" = ?"
			+ " and " +  yearColumn + " = " +  year
			+ " and " + monthColumn + " = " + month 
			+ " and " + weekColumn + " = " + week 
			+ " and " + dayColumn + " = " + dayOfWeek
			+ " and " + validColumn + " = 1", new String[] { packageName });
			if (cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return ret;
	}

	/**
	 * Reads all date parts from a single Calendar rather than the separate getCurrent helpers.
	 */
	public long getTodayRuntime(String packageName) {
		Calendar calendar = Calendar.getInstance();
		return queryRuntimeSum(packageName, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Day-level runtime sum over every package, mirroring getTodayTotalStartCount.
	 */
	public synchronized long getTodayTotalRuntime() {
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		long ret = 0;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select sum(" + runtimeColumn + ") from " + tableName +" where "
			+ yearColumn + " = " + getCurrentYear()
			+ " and " + monthColumn + " = " + getCurrentMonth() 
			+ " and " + weekColumn + " = " + getCurrentWeek() 
			+ " and " + dayColumn + " = " + getCurrentDayOfWeek()
			+ " and " + validColumn + " = 1", null);
			if (cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return ret;
	}

	public long getYesterdayRuntime(String packageName) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return queryRuntimeSum(packageName, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.WEEK_OF_YEAR), calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Runtime counterpart of getDayOfWeekStartCount, resolving the date the same way before
	 * summing.
	 */
	public long getDayOfWeekRuntime(String packageName, int dayOfWeek) {
		Calendar calendar = getCalendarOfDayOfWeek(dayOfWeek);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		Logger.logDebug("runtime", ":" + year + ", " + month + ", " + ", dayOfMonth" + calendar.get(Calendar.DAY_OF_MONTH) + ", week: " + week + ", dayOfWeek" + dayOfWeek);
		return queryRuntimeSum(packageName, year, month, week, dayOfWeek);
	}
	
	/**
	 * Month-and-week sum with no day filter, used only when the whole week so far sits in one
	 * month.
	 */
	public synchronized long getWeekRuntime(String packageName, int year, int month, int week) {
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		long ret = 0;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select sum(" + runtimeColumn + ") from " + tableName + " where " + packageColumn + " = ?"
							+ " and " + yearColumn + " = " + year
							+ " and " + monthColumn + " = " + month 
							+ " and " + weekColumn + " = " + week 
							+ " and " + validColumn + " = 1", new String[] { packageName });
			if (cursor.moveToFirst()) {
				ret = cursor.getLong(0);
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return ret;
	}
	
	public long getThisWeekRuntime(String packageName) {
		int week = getCurrentWeek();
		// the first week may span the turn of the year, and any week may span a month boundary,
		// so such weeks are summed day by day
		if (week == 1 || getCalendarOfDayOfWeek(1).get(Calendar.MONTH) != getCurrentMonth()) {
			// Same month-crossing rule as getThisWeekStartCount, adding seven day sums instead of
			// counts.
			long ret = 0;
			for (int i = 1; i <= 7; ++i) {
				ret += getDayOfWeekRuntime(packageName, i);
			}
			return ret;
		} else {
			return getWeekRuntime(packageName, getCurrentYear(), getCurrentMonth(), week);
		}
	}
	
	/**
	 * Inserts one row per call with valid set to 1; a failed insert is only logged.
	 */
	public synchronized void saveRuntime(DateStamp ds) {
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			// Positional specifiers fill table and column names, then the DateStamp's year, month,
			// week and day followed by its rxBytes and txBytes fields into the runtime and
			// timestamp columns; only the name goes through the ? argument.
			db.execSQL(String.format("insert into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s) values (?, %10$s, %11$s, %12$s, %13$s, %14$s, %15$s, %16$s);" 
				, tableName, packageColumn, yearColumn, monthColumn, weekColumn, dayColumn, runtimeColumn, timestampColumn, validColumn, ds.year, ds.month, ds.weekOfYear, ds.dayOfWeek, ds.rxBytes, ds.txBytes, 1),
				new Object[] { ds.name });
		} catch (Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (db != null) db.close();
			dbhelper.close();
		}
	}

	/**
	 * Rewrites the valid flag on every row of the package, so all its past runs enter or leave the
	 * statistics together.
	 */
	private synchronized void setPackageValid(String packageName, int valid) {
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelper.getWritableDatabase();
			db.execSQL(String.format("update %s set %s = %d where %s = ?", tableName, validColumn, valid, packageColumn), new Object[] { packageName });
		} catch (Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
	}
	
	/**
	 * Hides the package from all counts, sums and getPackageList without deleting its rows.
	 */
	public void invalidatePackageRuntime(String packageName) {
		setPackageValid(packageName, 0);
	}
	
	public void validatePackageRuntime(String packageName) {
		setPackageValid(packageName, 1);
	}
	
	/**
	 * Lists each package that has at least one valid row, once each because of distinct.
	 */
	public synchronized ArrayList getPackageList() {
		Cursor cursor = null;
		DatabaseHelper dbhelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		ArrayList<String> arrayList = null;
		try {			
			// Created before the database is opened, so a failing query returns an empty or partly
			// filled list rather than null.
			arrayList = new ArrayList<String>();
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery("select distinct " + packageColumn + " from " + tableName + " where " + validColumn + " = 1", null);
			while (cursor.moveToNext()) {
				arrayList.add(cursor.getString(0));				
			}
		} catch(Exception e) {
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbhelper.close();
		}
		return arrayList;
	}
	
	
	
}

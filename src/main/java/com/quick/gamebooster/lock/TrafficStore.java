/*
 * Stores per-app daily traffic in the datatraffictable table of the "info" database and answers
 * daily and monthly queries over it. One lazily created instance keeps a Context; every method
 * opens its own DatabaseHelper, runs its SQL, and closes the cursor, database and helper before
 * returning. Rows carry a valid flag: queries count only rows with valid = 1, and updateValid
 * toggles that flag per package instead of deleting rows. Query months come from Calendar.MONTH,
 * which is zero-based, so saved records must use the same numbering to be found. Errors are logged
 * and surface as -1 or as empty or partial results.
 */
package com.quick.gamebooster.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.model.DailyTrafficRecord;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TimeUtils;
import com.quick.gamebooster.util.TraceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrafficStore
{
	private Context context;
	private static volatile TrafficStore sInstance = null;

	private TrafficStore(Context context)
	{
		this.context = context;
	}

	public static TrafficStore instance(Context context)
	{
		if (sInstance == null)
		{
			synchronized (TrafficStore.class)
			{
				if (sInstance == null)
				{
					// Only the Context passed on the first call is kept; contexts passed later are
					// ignored.
					sInstance = new TrafficStore(context);
				}
			}
		}

		return sInstance;
	}

	private String makeKey(String packageName, int year, int month, int day)
	{
		// Year, month and day are appended with no separator, so package p with year 7, month 0,
		// day 5 gives "p_705". The key becomes primarykey, and "insert or replace" overwrites an
		// earlier row with the same key.
		return packageName + "_" + year + month + day;
	}

	//取出当天所有应用流量
	public synchronized HashMap getTodayAll()
	{
		// Maps package name to today's valid row; if a package has several rows for the day, the
		// last one read wins. On error, whatever was read before the failure is returned.
		HashMap<String, DailyTrafficRecord> trafficInfo = new HashMap<String, DailyTrafficRecord>();

		DatabaseHelper dbHelper = new DatabaseHelper(this.context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = dbHelper.getReadableDatabase();
			// Month is zero-based here, matching the value the save methods are expected to have
			// stored.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH);
			int day = Calendar.getInstance().get(Calendar.DATE);

			cursor = db.rawQuery("select * from datatraffictable where year = "
									+ year + " and month = " + month
									+ " and day = " + day + " and valid = 1"
					, null);

			while (cursor.moveToNext())
			{
				DailyTrafficRecord trafficItem = new DailyTrafficRecord();
				trafficItem.packageName = cursor.getString(cursor.getColumnIndex("package"));
				trafficItem.type = cursor.getInt(cursor.getColumnIndex("apptype"));
				trafficItem.year = year;
				trafficItem.month = month;
				trafficItem.day = day;
				trafficItem.bytes = cursor.getLong(cursor.getColumnIndex("traffic"));
				trafficItem.time = cursor.getLong(cursor.getColumnIndex("timestamp"));

				trafficInfo.put(trafficItem.packageName, trafficItem);
			}
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
			// The helper is closed after the cursor and database on every path, including after an
			// exception.
			dbHelper.close();
		}

		return trafficInfo;
	}

	//查询某天总流量
	private synchronized long getDayTraffic(int year, int month, int day)
	{
		// Stays -1 when the query fails or yields no row, so callers can tell failure from a real
		// sum.
		long dayTrafficTotal = -1;

		DatabaseHelper dbHelper = new DatabaseHelper(this.context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select sum(traffic) from datatraffictable where year =  "
									+ year + " and month = " + month + " and day = " + day
									+ " and valid = 1"
					, null);
			if (cursor.moveToFirst())
			{
				dayTrafficTotal = cursor.getLong(0);
			}

		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}

			dbHelper.close();
		}

		return dayTrafficTotal;
	}

	//拼insert语句
	private String buildInsertSql(String key, DailyTrafficRecord record2)
	{
		// Indices 1–10 are the table and column names and 11–19 the values. The key and package
		// name are quoted; the numbers are not. Valid is always written as 1, so re-saving a row
		// also re-validates it.
		String formatter = "insert or replace into %1$s (%2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s) " +
				"values (\"%11$s\", \"%12$s\", %13$s, %14$s, %15$s, %16$s, %17$s, %18$s, %19$s);";

		return String.format(formatter,
				"datatraffictable",
				"primarykey",
				"package",
				"apptype",
				"year",
				"month",
				"day",
				"traffic",
				"timestamp",
				"valid",
				key,
				record2.packageName,
				record2.type,
				record2.year,
				record2.month,
				record2.day,
				record2.bytes,
				record2.time,
				1);
	}

	//保存流量数据
	public synchronized void saveTrafficMap(HashMap<String, DailyTrafficRecord> dayDetails)
	{
		// The map keys are ignored; each row's key is rebuilt from the record's own package and
		// date by makeKey.
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		DailyTrafficRecord trafficItem;

		try
		{
			db = dbHelper.getWritableDatabase();

			//开启事务
			db.beginTransaction();

			// All inserts share one transaction, so an exception on any record rolls back the
			// whole batch.
			for (Map.Entry<String, DailyTrafficRecord> entry2 : dayDetails.entrySet())
			{
				trafficItem = entry2.getValue();
				String sqlStr = buildInsertSql(makeKey(trafficItem.packageName, trafficItem.year, trafficItem.month, trafficItem.day), trafficItem);
				db.execSQL(sqlStr);
			}

			//设置事务标志 SUCCESSFUL
			db.setTransactionSuccessful();
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (db != null)
			{
				// endTransaction commits only if setTransactionSuccessful was reached. The
				// inTransaction check skips the call when beginTransaction never ran.
				if (db.inTransaction())
				{
					db.endTransaction();
				}

				db.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * Same batch logic as saveTrafficMap, but over a list. Two records with the same package and
	 * day collapse into one row, and the later record wins.
	 */
	public synchronized void saveTrafficList(ArrayList<DailyTrafficRecord> dayDetails)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;

		try
		{
			db = dbHelper.getWritableDatabase();

			//开启事务
			db.beginTransaction();

			Iterator<DailyTrafficRecord> it = dayDetails.iterator();
			while (it.hasNext())
			{
				DailyTrafficRecord trafficItem = it.next();
				String sqlStr = buildInsertSql(makeKey(trafficItem.packageName, trafficItem.year, trafficItem.month, trafficItem.day), trafficItem);
				db.execSQL(sqlStr);
			}

			//设置事务标志 SUCCESSFUL
			db.setTransactionSuccessful();
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (db != null)
			{
				if (db.inTransaction())
				{
					db.endTransaction();
				}

				db.close();
			}
			dbHelper.close();
		}
	}

	//查询某月中某应用总流量
	private synchronized long getPackageMonthTraffic(String packageName, int year, int month)
	{
		long monthTraffic = -1;

		DatabaseHelper dbHelper = new DatabaseHelper(this.context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = dbHelper.getReadableDatabase();
			// The package name is bound as a "?" parameter; year and month are spliced into the
			// SQL text.
			cursor = db.rawQuery("select sum(traffic) from datatraffictable where package = ? and year = "
									+ year + " and month = " + month + " and valid = 1"
					, new String[]{packageName});
			if (cursor.moveToFirst())
			{
				monthTraffic = cursor.getLong(0);
			}

		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}

			dbHelper.close();
		}

		return monthTraffic;
	}

	//查询某月有流量数据的包列表
	private synchronized ArrayList getPackagesInMonth(int year, int month)
	{
		ArrayList<String> pkgList = null;

		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			// Created before any database work, so a failure returns an empty or partial list
			// rather than null.
			pkgList = new ArrayList<String>();
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select distinct package from datatraffictable where year = "
									+ year + " and month = " + month + " and valid = 1"
					, null);

			while (cursor.moveToNext())
			{
				pkgList.add(cursor.getString(0));
			}
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
			dbHelper.close();
		}

		return pkgList;
	}

	/**
	 * Lists every package that has any valid row, regardless of date.
	 */
	public synchronized ArrayList getPackageList()
	{
		ArrayList<String> pkgList = null;

		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			pkgList = new ArrayList<String>();
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select distinct package from datatraffictable where valid = 1"
					, null);

			while (cursor.moveToNext())
			{
				pkgList.add(cursor.getString(0));
			}
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
			dbHelper.close();
		}

		return pkgList;
	}

	//查询本月各应用流量
	public synchronized ArrayList getThisMonthList()
	{
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);

		// 取出这个月中有记录的包名
		ArrayList<String> packageList = getPackagesInMonth(year, month);
		String pkg;
		long trf;
		ArrayList<NamedValue> appInfoList = new ArrayList<NamedValue>();

		Iterator it = packageList.iterator();
		while (it.hasNext())
		{
			pkg = (String) it.next();
			trf = this.getPackageMonthTraffic(pkg, year, month);
			appInfoList.add(new NamedValue(pkg, trf));
		}

		return appInfoList;
	}

	public synchronized ArrayList getThisMonthDayTrafficList()
	{
		ArrayList<Long> result = new ArrayList<Long>();

		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Element i-1 of the result holds day i's total, or -1 on failure. With a 30-day month the
		// list has 30 entries, for days 1 through 30.
		int maxNum = TimeUtils.getMonthDayNum(year, month);
		for (int i = 1; i < maxNum + 1; i++)
		{
			result.add(getDayTraffic(year, month, i));
		}

		return result;
	}

	private synchronized void updateValid(String packageName, int valid)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = dbHelper.getWritableDatabase();
			// Sets the flag on every row of the package across all dates. The numeric flag is
			// formatted into the SQL text, while the package name is bound as a parameter.
			db.execSQL(
					String.format(
							"update %s set %s = %d where %s = ?",
							"datatraffictable",
							"valid",
							valid,
							"package"),
					new Object[]{packageName}
			);
		} catch (Exception exception)
		{
			Logger.logDebug("error", TraceUtils.getFileLineMethod() + exception.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}
			dbHelper.close();
		}
	}

	public void invalidatePackageData(String packageName)
	{
		// Hides all of the package's rows from every query without deleting them;
		// validatePackageData or a later save restores visibility.
		updateValid(packageName, 0);
	}

	public void validatePackageData(String packageName)
	{
		updateValid(packageName, 1);
	}
}

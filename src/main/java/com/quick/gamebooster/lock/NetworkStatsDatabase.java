/*
 * Runs SQL against the "info" database through DatabaseHelper. It reads per-app traffic rows from
 * networkmonitortable, appends and lists block records in block_info, and checks for or drops
 * networkmonitortable. Each method opens its own helper and database and closes the cursor,
 * database and helper in finally, so no connection is held between calls. All instance methods are
 * synchronized on the single instance, so calls run one at a time. Errors are swallowed: list
 * methods return whatever rows were read before the failure, and boolean methods return false.
 */
package com.quick.gamebooster.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model.AppNetworkInfo;
import com.quick.gamebooster.model.ProcessInfo;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatsDatabase {

    /**
     * Created lazily. The context from the first call is kept for good, and ctx arguments on later
     * calls are ignored.
     */
    static NetworkStatsDatabase sInstance = null;
    private Context context = null;

    private NetworkStatsDatabase(Context ctx) {
        context = ctx;
    }

    public static synchronized NetworkStatsDatabase instance(Context ctx) {
        if (sInstance == null) {
            sInstance = new NetworkStatsDatabase(ctx);
        }
        return sInstance;
    }

    /**
     * sortType 1 sorts by daily traffic; any other value sorts by monthly traffic, both
     * descending. Each row becomes an AppNetworkInfo, with columns looked up by name.
     */
    public synchronized ArrayList sqlGetAppNetworkInfoList(int sortType) {
        ArrayList arrApp = new ArrayList();
        DatabaseHelper instance = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = instance.getReadableDatabase();
            String group = "trafficpermonth";
            if (sortType == 1) {
                group = "trafficperday";
            }

            // The ORDER BY column is always one of the two fixed names chosen above.
            cursor = db.rawQuery("select * from networkmonitortable order by " + group + " desc", null);
            while (cursor.moveToNext()) {
                AppNetworkInfo info = new AppNetworkInfo();
                info.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                info.type = cursor.getInt(cursor.getColumnIndex("apptype"));
                info.trafficInRun = cursor.getLong(cursor.getColumnIndex("trafficinrun"));
                info.todayBytes = cursor.getLong(cursor.getColumnIndex("trafficperday"));
                info.totalBytes = cursor.getLong(cursor.getColumnIndex("trafficpermonth"));
                info.appNetSpeed = cursor.getLong(cursor.getColumnIndex("appnetspeed"));
                info.appActionCount = cursor.getLong(cursor.getColumnIndex("appactioncount"));
                info.time = cursor.getLong(cursor.getColumnIndex("modifytime"));
                arrApp.add(info);
            }
        } catch (Exception e) {
            // After a failure the rows already added are still returned, so the result may be
            // partial or empty.
            Logger.logDebug("error", Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            instance.close();
        }
        return arrApp;
    }

    /**
     * Uses the application instance rather than the stored context. Each call appends a new row
     * with bound arguments, and any failure is silent.
     */
    public synchronized void insertBlockInfo(String pkg, long time, String protectPkg) {
        DatabaseHelper helper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            String sql = String.format("insert into %1$s (%2$s, %3$s, %4$s) values (?, ?, ?)",
                    "block_info", "packageName",
                    "block_time", "protect_package");
            db.execSQL(sql, new Object[]{pkg, time, protectPkg});
        } catch (Exception e) {
            // a failed insert is ignored
        } finally {
            helper.close();
        }
    }

    /**
     * Reuses ProcessInfo fields: name holds the blocked package, path holds the protected package,
     * and size holds block_time. There is no ORDER BY, so rows come in whatever order SQLite
     * returns.
     */
    public synchronized List getBlockInfoList() {
        List list = new ArrayList();
        DatabaseHelper instance = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = instance.getReadableDatabase();
            cursor = db.rawQuery("select * from block_info", null);
            while (cursor != null && cursor.moveToNext()) {

                ProcessInfo info = new ProcessInfo();
                info.name = cursor.getString(cursor.getColumnIndex("packageName"));
                info.path = cursor.getString(cursor.getColumnIndex("protect_package"));
                info.size = cursor.getLong(cursor.getColumnIndex("block_time"));

                list.add(info);
            }
        } catch (Throwable e) {
            // errors are ignored; whatever was read so far is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            instance.close();
        }
        return list;
    }

    public synchronized boolean isNetMonitorTableExists() {
        boolean exists = false;
        DatabaseHelper instance = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = instance.getReadableDatabase();
            cursor = db.rawQuery("pragma table_info(networkmonitortable)", null);
            if (cursor.moveToFirst()) {
                Logger.logDebug("update", "table exists");
                exists = true;
            }
        } catch (Throwable e) {
            exists = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            instance.close();
            if (!exists) {
                Logger.logDebug("update", "table not exists!");
            }
        }
        return exists;
    }

    /**
     * Thanks to IF EXISTS this returns true even when the table was already gone; it returns false
     * only if opening the database or the statement throws.
     */
    public synchronized boolean removeNetMonitorTable(){
        DatabaseHelper instance = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = instance.getReadableDatabase();

            db.execSQL("DROP TABLE IF EXISTS networkmonitortable;");
        } catch (Throwable e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            instance.close();
        }
        return true;
    }

}

/*
 * Keeps an in-memory cache of locked package names and of illegal-access records, each filled
 * lazily from the "info" database's locker and illegal_access tables on first use. Readers get
 * copies taken under the list's own lock. Writers change the cached list first, then queue the
 * matching database insert or delete on TaskExecutor. After a successful write, the background
 * task posts AppListChangedEvent2 or IllegalAccessEvent on the default EventBus.
 */
package com.quick.gamebooster.lock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.AppTraffic;
import com.quick.gamebooster.model2.AppListChangedEvent2;
import com.quick.gamebooster.model2.IllegalAccessEvent;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TraceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LockStore
{
    /**
     * Single shared instance created by double-checked locking; volatile so another thread never
     * sees a partly built object.
     */
    private static volatile LockStore instance;

    /**
     * Null until the first read loads it; after that the list object itself is the monitor for
     * every read copy, add and remove.
     */
    private volatile List lockedApps; // packageName
    /**
     * AppTraffic records where name holds the package and bytes holds the access time in
     * milliseconds; null until first loaded.
     */
    private volatile List illegalAccessInfos;

    public static LockStore getInstance() {
        if (instance == null) {
            synchronized(LockStore.class) {
                if (instance == null) {
                    instance = new LockStore();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the table at most once under this instance's lock, then returns a fresh copy, so
     * callers may change the result without touching the cache.
     */
    public List getLockedAppList() {
        if (lockedApps == null) {
            synchronized (this) {
                if (lockedApps == null) {
                    lockedApps = loadLockedApps();
                }
            }
        }
        List returnList = new ArrayList();
        synchronized (lockedApps) {
            returnList.addAll(lockedApps);
        }
        return returnList;
    }

    /**
     * The cached list is loaded first if needed, since the lock is taken on it.
     */
    public void addLockApp(final String packageName) {
        if (lockedApps == null) getLockedAppList();
        synchronized (lockedApps) {
            // A package already present is ignored, so adding it twice gives neither a second list
            // entry nor a second insert.
            if (!lockedApps.contains(packageName)) {
                lockedApps.add(packageName);

                // The insert runs later on the executor, so the cache already shows the change
                // before the row and the event exist.
                TaskExecutor.run(new Runnable() {
                    public void run() {
                    saveLockApp(packageName);
                    }
                });
            }
        }
    }

    public void removeLockApp(final String packageName) {
        if (lockedApps == null) getLockedAppList();
        synchronized (lockedApps) {
            // A delete is queued only when the package was actually cached; removing an absent
            // name does nothing.
            if (lockedApps.remove(packageName)) {
                TaskExecutor.run(new Runnable() {
                    public void run() {
                    deleteLockApp(packageName);
                    }
                });
            }
        }
    }

    public List getIllegalAccessInfoListByName(String pkgName) {
        List returnList = getIllegalAccessInfoList();
        // When CommonUtil.isEmpty accepts pkgName, every record is returned; otherwise only exact
        // name matches are returned, e.g. records for a, b, a filtered by a give two.
        if (!CommonUtil.isEmpty(pkgName)) {
            List filteredList = new ArrayList();
            for (int i = 0; i < returnList.size(); i++) {
                AppTraffic t = (AppTraffic)returnList.get(i);
                if (t.name.equals(pkgName)) {
                    filteredList.add(t);
                }
            }
            returnList = filteredList;
        }

        return returnList;
    }

    public List getIllegalAccessInfoList() {
        if (illegalAccessInfos == null) {
            synchronized (this) {
                if (illegalAccessInfos == null) {
                    illegalAccessInfos = loadIllegalAccessInfos(null);
                }
            }
        }
        List returnList = new ArrayList();
        synchronized (illegalAccessInfos) {
            returnList.addAll(illegalAccessInfos);
        }
        return returnList;
    }

    public void addIllegalAccessInfo(final String packageName) {
        if (illegalAccessInfos == null) {
            getIllegalAccessInfoList();
        }
        // Each call appends a new record, even for a repeated package; the same timestamp goes to
        // the cache and the queued insert, so both agree.
        final AppTraffic appTraffic = new AppTraffic();
        appTraffic.name = packageName;
        appTraffic.bytes = System.currentTimeMillis();
        synchronized (illegalAccessInfos) {
            illegalAccessInfos.add(appTraffic);
        }
        TaskExecutor.run(new Runnable() {
        public void run() {

        LockStore.this.saveIllegalAccess(packageName, appTraffic.bytes);
        }
        });
    }

    /**
     * Reads every locker row; on any exception it logs and returns the rows read so far, and that
     * list is cached without another load attempt.
     */
    private synchronized List loadLockedApps() {
        List returnList = new ArrayList();
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from locker", null);
            while ((cursor != null) && (cursor.moveToNext())) {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                returnList.add(packageName);
            }
        }
        catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }

        return returnList;
    }

    private synchronized List loadIllegalAccessInfos(String packageName)
    {
        List returnList = new ArrayList();
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sql;
        String[] selectionArgs = null;
        // A null name selects all rows; otherwise the name is bound as a query argument rather
        // than formatted into the SQL.
        if (packageName == null)
        {
            sql = String.format("select * from %s", new Object[] { "illegal_access" });
        }
        else
        {
            sql = String.format("select * from %s where %s = ?", new Object[] { "illegal_access", "packageName" });
            selectionArgs = new String[] { packageName };
        }

        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
            while ((cursor != null) && (cursor.moveToNext()))
            {
                AppTraffic t = new AppTraffic();
                t.name = cursor.getString(cursor.getColumnIndex("packageName"));
                t.bytes = cursor.getLong(cursor.getColumnIndex("accessTime"));
                returnList.add(t);
            }
        }
        catch (Exception e)
        {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }

        return returnList;
    }

    /**
     * Synchronized on the instance, so queued writes run one at a time and never overlap the lazy
     * loads, which take the same lock.
     */
    final synchronized void saveLockApp(String packageName)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL(String.format("insert into %1$s (%2$s) values (?)", "locker", "packageName"), new Object[] { packageName });

            // Posted only after execSQL returns; a failed insert is logged and no event is sent.
            EventBus.getDefault().post(new AppListChangedEvent2());
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (db != null)
            db.close();
            dbHelper.close();
        }
    }

    final synchronized void deleteLockApp(String packageName)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Removes every locker row with this name, duplicates included.
            db.execSQL(String.format("delete from %1$s where %2$s = ?", "locker", "packageName"), new Object[] { packageName });

            EventBus.getDefault().post(new AppListChangedEvent2());
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (db != null)
            db.close();
            dbHelper.close();
        }
    }

    final synchronized void saveIllegalAccess(String packageName, long accessTime)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationEx.getInstance(), "info");
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The timestamp is boxed as a Long for the bound argument; IllegalAccessEvent follows
            // only a successful insert.
            db.execSQL(String.format("insert into %1$s (%2$s, %3$s) values (?, ?)", "illegal_access", "packageName", "accessTime"), new Object[] { packageName, Long.valueOf(accessTime) });
            EventBus.getDefault().post(new IllegalAccessEvent());
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (db != null)
            db.close();
            dbHelper.close();
        }
    }
}

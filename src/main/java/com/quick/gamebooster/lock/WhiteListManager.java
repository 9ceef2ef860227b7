/*
 * Holds an in-memory list of whitelisted package names backed by the networkwhitelisttable rows
 * with valid = 1. The constructor starts a background load. getWhiteList, addPackage and
 * removePackage call ensureLoaded under lock, so they block and load on the spot if that load has
 * not finished. Add and remove mark the list dirty and schedule a background save that rewrites
 * the table. loadWhiteList queues a listener, re-queries in the background, then hands each queued
 * listener its own copy on the UI thread.
 */
package com.quick.gamebooster.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.callback.OnListLoadedListener;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class WhiteListManager {

    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    static volatile WhiteListManager sInstance;
    ArrayList whiteList = new ArrayList();
    Context context;
    /**
     * Guards loading and every read or replacement of whiteList. The callbacks list is guarded
     * separately by its own monitor.
     */
    Object lock = new Object();
    AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Set by addPackage and removePackage, and cleared once a save task finishes.
     */
    AtomicBoolean dirty = new AtomicBoolean(false);
    ArrayList callbacks = new ArrayList();

    private WhiteListManager(Context ctx) {
        context = ctx;
        initWhiteList();
    }

    public static WhiteListManager instance(Context ctx) {
        if (sInstance == null) {
            synchronized (WhiteListManager.class) {
                if (sInstance == null) {
                    sInstance = new WhiteListManager(ctx);
                }
            }
        }
        return sInstance;
    }

    private void initWhiteList() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    ensureLoaded();
                }
            }
        });
    }

    // Must be called while holding lock.
    private void ensureLoaded() {
        if (!loaded.get()) {
            whiteList = queryWhiteList();
            loaded.set(true);
        }
    }

    /**
     * The lock is skipped once the list is loaded. Callers get a shallow copy, so changes to it
     * never reach the stored list.
     */
    public ArrayList getWhiteList() {
        if (!loaded.get()) {
            synchronized (lock) {
                ensureLoaded();
            }

        }
        return (ArrayList)whiteList.clone();
    }

    /**
     * On the UI thread, every queued listener is called once with its own copy and then removed,
     * until the queue is empty.
     */
    final void notifyCallbacks(){
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (callbacks) {
                    while (!callbacks.isEmpty()) {
                        OnListLoadedListener listener = (OnListLoadedListener) callbacks.get(0);
                        listener.onDataLoaded((ArrayList) whiteList.clone());
                        callbacks.remove(listener);
                    }
                }
            }
        });
    }

    /**
     * Replaces the whole list with fresh database contents but leaves loaded untouched. Listeners
     * are notified outside lock.
     */
    private void reloadWhiteList() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    whiteList = queryWhiteList();
                }
                notifyCallbacks();
            }
        });
    }

    /**
     * Every call starts its own reload. If two calls overlap, the first notify can serve both
     * listeners, and the second then finds the queue empty.
     */
    public void loadWhiteList(OnListLoadedListener listener) {
        synchronized (callbacks) {
            callbacks.add(listener);
        }
        reloadWhiteList();
    }

    /**
     * The task saves whatever list is current when it runs, so several quick edits may each
     * trigger a save of the same final list.
     */
    private void saveWhiteListIfDirty() {
        if (dirty.get()) {
            TaskExecutor.run(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        saveWhiteList(whiteList);
                    }
                    dirty.set(false);
                }
            });

        }
    }

    public void addPackage(String pkg) {
        synchronized (lock) {
            ensureLoaded();
            // No duplicate check is made here; ArrayList.remove below drops only the first
            // matching entry.
            whiteList.add(pkg);

        }
        dirty.set(true);
        saveWhiteListIfDirty();
    }

    public void removePackage(String pkg){
        synchronized (lock) {
            ensureLoaded();
            whiteList.remove(pkg);
        }
        dirty.set(true);
        saveWhiteListIfDirty();
    }

    /**
     * Synchronized on the manager itself, separately from lock. In one transaction every row is
     * marked valid = 0, then each listed package is upserted with valid = 1 and one shared stamp.
     * For example, table {a, c} with list [a, b] leaves a and b valid and c invalid. A null list
     * writes nothing, and an empty list invalidates every row.
     */
    final synchronized void saveWhiteList(ArrayList list) {
        DatabaseHelper instance = null;
        SQLiteDatabase db = null;
        if (list != null) {
            instance = new DatabaseHelper(context, "info");
            long time = System.currentTimeMillis();
            try {
                db = instance.getWritableDatabase();
                db.beginTransaction();
                db.execSQL(String.format("update %s set %s = %d",
                        "networkwhitelisttable",
                        "valid", 0));

                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String item = (String)it.next();
                    String sql = String.format("insert or replace into %1$s (%2$s, %3$s, %4$s) values (?, ?, ?);",
                            "networkwhitelisttable",
                            "package",
                            "stamp",
                            "valid");
                    db.execSQL(sql, new Object[]{item, time, 1});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
            } finally {
                if (db != null) {
                    // Ending a transaction that was never marked successful rolls it back, so a
                    // failed save leaves the table as it was.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
                instance.close();
            }
        }
    }

    /**
     * The list is created first in the try, so failures return an empty or partial list. It is
     * null only if allocation itself fails.
     */
    final synchronized ArrayList queryWhiteList() {
        ArrayList list = null;
        DatabaseHelper instance = new DatabaseHelper(context, "info");
        String query = "select package from networkwhitelisttable where valid = 1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            list = new ArrayList();
            db = instance.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } catch (Throwable e) {
            // other errors are ignored; whatever was read so far is returned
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
}

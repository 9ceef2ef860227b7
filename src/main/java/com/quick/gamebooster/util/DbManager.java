/*
 * Keeps one process-wide registry of opened SQLite databases keyed by name, filled at construction
 * by opening "lionigoredb" at version 1 through IgnoreDbHelper. Callers reach it through
 * getInstance and fetch handles with getdb.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DbManager {
    private static String TAG = "InternalDbManager";
    private static DbManager instance = null;
    private Map databases = new HashMap();
    private Context context = null;
    static String dbDirectory = "";

    /**
     * The Context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized DbManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DbManager(ctx);
        }
        return instance;
    }

    public DbManager(Context ctx) {
        super();

        context = ctx;
        initdb(context, "lionigoredb", 1);
    }

    public SQLiteDatabase getdb(String name) {
        SQLiteDatabase ret = null;
        if (databases.get(name) != null) {
            ret = (SQLiteDatabase) databases.get(name);
        }

        return ret;
    }

    public void initdb(Context ctx, String name, int version) {
        SQLiteDatabase db = null;
        IgnoreDbHelper helper = new IgnoreDbHelper(this, ctx, name, version);
        try {
            // An existing file is opened directly, which skips the helper's version check, so
            // onCreate and onUpgrade run only when the file is missing and getWritableDatabase
            // creates it.
            if (helper.databaseExists(name)) {
                db = helper.openDataBase(name);
            } else {
                db = helper.getWritableDatabase();
            }

        } catch (Exception ex) {
            Log.e(TAG, "Failed to open database " + name, ex);
        }

        // On failure nothing is stored, so getdb returns null for this name.
        if (db != null) {
            databases.put(name, db);
        }

    }

}

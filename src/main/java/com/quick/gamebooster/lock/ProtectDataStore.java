/*
 * Stores one NetworkStats snapshot in the "info" SQLite database through DatabaseHelper and reads
 * it back: one main row plus three child tables for the speed, traffic and usage lists. saveData
 * writes the main row and then replaces each child table's contents; loadData reads the main row
 * and, only if one exists, attaches the three lists. Each method opens and closes its own helper
 * and database and catches and logs any exception. All are synchronized on the shared singleton,
 * so its reads and writes do not interleave. The main row's string list is packed into one column
 * with '#' separators.
 */
package com.quick.gamebooster.lock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.model.AppStat;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.model.SpeedRecord;
import com.quick.gamebooster.util.TraceUtils;
import com.quick.gamebooster.util.DatabaseHelper;
import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ProtectDataStore {
    /**
     * Taken from the application object, so it stays valid for the singleton's whole lifetime.
     */
    private Context context;

    private ProtectDataStore() {
        context = ApplicationEx.getInstance().getApplicationContext();
    }

    // Singleton implementation
    private static volatile ProtectDataStore sharedInstance;

    /**
     * Double-checked: the second null test inside the lock stops two racing first callers from
     * both constructing an instance.
     */
    public static ProtectDataStore instance() {
        if (sharedInstance == null) {
            synchronized (RuntimeStatsStore.class) {
                if (sharedInstance == null) {
                    sharedInstance = new ProtectDataStore();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Joins the elements with '#'; for example, ["a","b","c"] gives "a#b#c" and an empty list
     * gives "". An element containing '#' comes back as several elements.
     */
    private String serializeList(ArrayList<String> list) {

        String result = "";
        for (String s : list)
        {
            if (result.isEmpty())
                result = result + s;
            else
                result = result + "#" + s;
        }
        Logger.logDebug("protect", "serialize: " + result);
        return result;
    }

    /**
     * split drops trailing empty pieces and turns "" into a one-element list holding "", so a list
     * saved empty by serializeList loads back as [""].
     */
    private ArrayList<String> deserializeList(String raw) {


        ArrayList<String> list = new ArrayList<String>();
        String[] vals = raw.split("#");
        list.addAll(Arrays.asList(vals));
        return list;
    }

    /**
     * Replaces the table's contents inside one transaction: all rows are deleted, then each
     * AppStat is inserted with foreground in rxspeed, background in txspeed and valid set to 1.
     */
    private synchronized void saveSpeedList(ArrayList<AppStat> speedList) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("gameprotectspeedtable", null, null);

            for (AppStat protect : speedList) {
                db.execSQL(String.format(
                        "insert or replace into %1$s " +
                                "(%2$s,   %3$s, %4$s, %5$s) " +
                                " values (\"%6$s\", %7$s, %8$s, %9$s)",
                        "gameprotectspeedtable",
                        "package",
                        "rxspeed",
                        "txspeed",
                        "valid",

                        protect.packageName,
                        protect.foreground,
                        protect.background,
                        1
                 ));
            }
            // Reached only if every insert succeeded; without it endTransaction rolls back. So a
            // failure, including a null list that throws in the loop, leaves the previous rows in
            // place.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            // db stays null if opening failed, so only an opened database is ended and closed.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            dbHelper.close();
        }
        return;
    }

    /**
     * Same replace-all transaction as saveSpeedList, storing each NamedValue's name and bytes in
     * package and traffic, with valid 1.
     */
    private synchronized void saveTrafficList(ArrayList<NamedValue> trafficList) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("gameprotecttraffictable", null, null);

            for (NamedValue protect : trafficList) {
                db.execSQL(String.format(
                        "insert or replace into %1$s " +
                                "(%2$s, %3$s, %4$s) " +
                                "values " +
                                "(\"%5$s\", %6$s, %7$s);",
                        "gameprotecttraffictable",
                        "package", "traffic",
                        "valid",

                        protect.name,
                        protect.bytes,
                        1
                ));
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            dbHelper.close();
        }
        return;
    }

    /**
     * Same replace-all transaction for each SpeedRecord's name and size in package and usage; this
     * table gets no valid column.
     */
    private synchronized void saveBatteryList(ArrayList<SpeedRecord> batteryList) {

        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("gameprotectbatterytable", null, null);

            for (SpeedRecord protect : batteryList) {
                db.execSQL(String.format(
                        "insert or replace into %1$s " +
                                "(%2$s, %3$s) " +
                                "values " +
                                "(\"%4$s\", %5$s);",
                        "gameprotectbatterytable",
                        "package", "usage",

                        protect.name,
                        protect.size
                ));
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            dbHelper.close();
        }
        return;
    }

    /**
     * Writes the main record with one insert-or-replace under the constant primary_key
     * "primaryforprotecttable". rxBytes goes to tarttimestamp, txBytes to endtimestamp, the joined
     * rxSamples to gamelist, rxTotal and txTotal to avgrxspeed and avgtxspeed, and sampleCount to
     * bloccount. peakRx goes to totaltraffic, startHour and endHour to avgcputemp and
     * avgbatterytemp, the current time to recordtimestamp, and peakTx to batteryusage.
     */
    public synchronized void saveProtectData(NetworkStats protect)
    {
        if (protect == null)
            return;

        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        long timestamp = System.currentTimeMillis();
        try
        {

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL(String.format(
                    "insert or replace into %1$s " +
                            "(%2$s,      %3$s,  %4$s,  %5$s,      %6$s,  %7$s,  %8$s,  %9$s,   %10$s,   %11$s,   %12$s,    %13$s) " +
                            " values " +
                            "(\"%14$s\", %15$s, %16$s, \"%17$s\", %18$s, %19$s, %20$s, %21$s,  %22$s,   %23$s,   %24$s,    %25$s" +
                            ");",
                    "gameprotecttable",
                    "primary_key", "tarttimestamp",
                    "endtimestamp", "gamelist",
                    "avgrxspeed", "avgtxspeed",
                    "bloccount", "totaltraffic",
                    "avgcputemp", "avgbatterytemp",
                    "recordtimestamp", "batteryusage",

                    "primaryforprotecttable",
                    protect.rxBytes,
                    protect.txBytes,
                    serializeList(protect.rxSamples),
                    protect.rxTotal,
                    protect.txTotal,
                    protect.sampleCount,
                    protect.peakRx,
                    protect.startHour,
                    protect.endHour,
                    timestamp,
                    protect.peakTx

            ));
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally
        {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            dbHelper.close();
        }
        return;

    }

    /**
     * Runs as four separate transactions, so if a later save fails the earlier ones stay
     * committed. A null snapshot writes nothing, and the nested synchronized calls re-enter the
     * same monitor.
     */
    public synchronized void saveData(NetworkStats protect)
    {
        if (protect == null)
            return;

        saveProtectData(protect);
        saveSpeedList(protect.txSamples);
        saveTrafficList(protect.hourlySamples);
        saveBatteryList(protect.records);
    }

    /**
     * Reads every traffic row back as a NamedValue of package and traffic. On error it returns the
     * rows read so far, so the list may be empty but is never null.
     */
    private synchronized ArrayList<NamedValue> loadTrafficList() {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        ArrayList<NamedValue> trafficList = new ArrayList<>();
        Cursor protectCursor = null;
        try {

            db = dbHelper.getWritableDatabase();
            protectCursor = db.rawQuery("select * from gameprotecttraffictable", null);
            while (protectCursor.moveToNext()) {
                String pkg = protectCursor.getString(protectCursor.getColumnIndex("package"));
                long traffic = protectCursor.getLong(protectCursor.getColumnIndex("traffic"));
                trafficList.add(new NamedValue(pkg, traffic));
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (protectCursor != null) {
                protectCursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return trafficList;
    }

    /**
     * Rebuilds each speed row as AppStat(package, rxspeed, txspeed); the valid column is not read.
     */
    private synchronized ArrayList<AppStat> loadSpeedList() {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        ArrayList<AppStat> speedList = new ArrayList<>();
        Cursor protectCursor = null;
        try {

            db = dbHelper.getWritableDatabase();
            protectCursor = db.rawQuery("select * from gameprotectspeedtable", null);
            while (protectCursor.moveToNext()) {
                String pkg = protectCursor.getString(protectCursor.getColumnIndex("package"));
                long rxSpeed = protectCursor.getLong(protectCursor.getColumnIndex("rxspeed"));
                long txSpeed = protectCursor.getLong(protectCursor.getColumnIndex("txspeed"));
                speedList.add(new AppStat(pkg, rxSpeed, txSpeed));
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (protectCursor != null) {
                protectCursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return speedList;
    }

    /**
     * Rebuilds each usage row as SpeedRecord(package, usage).
     */
    private synchronized ArrayList<SpeedRecord> loadBatteryList() {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        ArrayList<SpeedRecord> batteryList = new ArrayList<>();
        Cursor protectCursor = null;
        try {

            db = dbHelper.getWritableDatabase();
            protectCursor = db.rawQuery("select * from gameprotectbatterytable", null);
            while (protectCursor.moveToNext()) {
                String pkg = protectCursor.getString(protectCursor.getColumnIndex("package"));
                long usage = protectCursor.getLong(protectCursor.getColumnIndex("usage"));
                batteryList.add(new SpeedRecord(pkg, usage));
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (protectCursor != null) {
                protectCursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return batteryList;
    }

    /**
     * Reads only the first row. Returns null when the table is empty or the query fails before a
     * row is found.
     */
    private synchronized NetworkStats loadProtectRecord() {

        NetworkStats result = null;
        DatabaseHelper dbHelper = new DatabaseHelper(context, "info");
        SQLiteDatabase db = null;
        Cursor protectCursor = null;
        try {

            db = dbHelper.getWritableDatabase();
            protectCursor = db.rawQuery("select * from gameprotecttable", null);
            if (protectCursor.moveToFirst()) {
                result = new NetworkStats();
                // Reverses the column-to-field pairing of saveProtectData; recordtimestamp is not
                // read back.
                result.rxBytes = protectCursor.getLong(protectCursor.getColumnIndex("tarttimestamp"));
                result.txBytes = protectCursor.getLong(protectCursor.getColumnIndex("endtimestamp"));
                result.rxSamples = deserializeList(protectCursor.getString(protectCursor.getColumnIndex("gamelist")));
                result.rxTotal = protectCursor.getLong(protectCursor.getColumnIndex("avgrxspeed"));
                result.txTotal = protectCursor.getLong(protectCursor.getColumnIndex("avgtxspeed"));
                result.sampleCount = protectCursor.getInt(protectCursor.getColumnIndex("bloccount"));
                result.peakRx = protectCursor.getLong(protectCursor.getColumnIndex("totaltraffic"));
                result.startHour = protectCursor.getInt(protectCursor.getColumnIndex("avgcputemp"));
                result.endHour = protectCursor.getInt(protectCursor.getColumnIndex("avgbatterytemp"));
                result.peakTx = protectCursor.getLong(protectCursor.getColumnIndex("batteryusage"));

            }
        } catch (Exception e) {
            // An exception after result is created returns it with only the fields set so far.
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            if (protectCursor != null) {
                protectCursor.close();
            }
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return result;
    }

    /**
     * null means no main record. The child lists are loaded only for an existing record and are
     * never null.
     */
    public synchronized  NetworkStats loadData()
    {
        NetworkStats protect = null;
        protect = loadProtectRecord();
        if (protect != null)
        {
            protect.txSamples = loadSpeedList();
            protect.hourlySamples = loadTrafficList();
            protect.records = loadBatteryList();
        }
        return  protect;
    }

}

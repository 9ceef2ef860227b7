/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its schema of game, boost,
 * statistics, media, traffic, thermal-protection and lock tables. The three constructors chain
 * down to one super call, filling in a null cursor factory and schema version 9 when the caller
 * omits them. onCreate runs on a database with no stored version, and onUpgrade runs when the
 * stored version is lower than the requested one. Both only issue "create ... if not exists"
 * statements, so against tables that already exist they change nothing and leave those tables'
 * existing columns as they are.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Full constructor. Nothing is opened here: the file is created or opened on the first
     * getReadableDatabase or getWritableDatabase call, which then runs onCreate or onUpgrade as
     * the stored version requires.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
    }

    /**
     * Passing a null cursor factory makes queries use the default cursor type.
     */
    public DatabaseHelper(Context context, String databaseName, int version) {
        this(context, databaseName, null, version);
    }

    /**
     * Defaults the schema version to 9. Raising this number is what makes an existing install run
     * onUpgrade on its next open.
     */
    public DatabaseHelper(Context context, String databaseName) {
        this(context, databaseName, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The gamepackages table has no key or index, so inserting the same package twice stores
        // two rows.
        db.execSQL("create table if not exists gamepackages (package varchar);");
        db.execSQL("create table if not exists runninglog (package varchar, lastboost integer, boostcount integer, confirmcount integer);");
        // The unique index lets runninglog hold at most one row per package, so a second plain
        // insert for the same package fails with a constraint error, and writers must update or
        // replace instead. SQLite index names share one namespace per database, so this index and
        // stat_package_index need different names.
        db.execSQL("create unique index if not exists package_index on runninglog (package)");
        // Positional %n$s specifiers pick arguments by index: %1$s becomes "statlog" and %2$s to
        // %6$s become the columns package, boostcount, totaltime, addtime and lastboost.
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s varchar, %3$s integer, %4$s integer, %5$s integer, %6$s integer);", "statlog", "package", "boostcount", "totaltime", "addtime", "lastboost"));
        db.execSQL(String.format("create unique index if not exists stat_package_index on %1$s (%2$s)", "statlog", "package"));
        // An "integer primary key" column is SQLite's rowid alias, so inserting a video row with
        // id left null assigns the next free id automatically; the picture table below works the
        // same way.
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s integer primary key, %3$s varchar, %4$s varchar, %5$s varchar, %6$s integer, %7$s integer, %8$s integer)",
                        "video",
                        "id",
                        "package",
                        "gamename",
                        "filename",
                        "during",
                        "filesize",
                        "addtime")
        );
        // gameboosttable is keyed by the varchar boostpackage, so each package has a single row.
        // SQLite gives bigint and integer the same integer affinity, storing values up to 64 bits
        // such as millisecond timestamps.
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s varchar, %4$s bigint, %5$s bigint, %6$s bigint, %7$s bigint, %8$s bigint, %9$s bigint, %10$s bigint, %11$s bigint, %12$s bigint);",
                        "gameboosttable",
                        "boostpackage",
                        "boostgamename",
                        "selflasttime",
                        "selfmaxtime",
                        "selfmintime",
                        "usersmaxtime",
                        "usersmintime",
                        "gameboostcount",
                        "gameplayercount",
                        "whentocreatehistory",
                        "whentolastboost")
        );
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s integer primary key, %3$s varchar, %4$s varchar, %5$s varchar, %6$s integer, %7$s integer)",
                        "picture",
                        "id",
                        "package",
                        "gamename",
                        "filename",
                        "filesize",
                        "addtime")
        );
        // The primary key on packageName keeps exactly one boostTime and boostPid per package in
        // this table.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "lastboosttime_v2", "packageName", "boostTime", "boostPid"));

        // block_info has no key, so every recorded block appends a separate row; illegal_access
        // below behaves the same way.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s bigint, %4$s varchar)",
                "block_info", "packageName", "block_time", "protect_package"));
        // Only the varchar primarykey column is unique here, not package, so one package may have
        // many rows as long as each key string differs. Year, month and day are stored as separate
        // int columns.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s varchar, %4$s int, %5$s int, %6$s int, %7$s int, %8$s bigint, %9$s bigint, %10$s int)",
                "datatraffictable", "primarykey", "package", "apptype",
                "year", "month", "day", "traffic", "timestamp", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar)", "locker", "packageName"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s bigint)",
                "illegal_access", "packageName", "accessTime"));
        // gameruntimetable has no primary key, so several rows with the same package, year, month,
        // week and day can coexist.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s int, %4$s int, %5$s int, %6$s int, %7$s bigint, %8$s bigint, %9$s int)",
                "gameruntimetable", "package", "year",
                "month", "week", "day", "runtime", "timestamp", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "networkwhitelisttable", "package", "stamp", "valid"));
        // Column names are stored exactly as written, including tarttimestamp and bloccount, so
        // queries must spell them the same way.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s bigint, %5$s varchar, %6$s bigint, %7$s bigint, %8$s int, %9$s bigint, %10$s int, %11$s int, %12$s bigint, %13$s bigint)",
                "gameprotecttable", "primary_key", "tarttimestamp", "endtimestamp",
                "gamelist", "avgrxspeed", "avgtxspeed", "bloccount", "totaltraffic",
                "avgcputemp", "avgbatterytemp", "recordtimestamp", "batteryusage"));
        // The three per-package gameprotect tables are each keyed by package, so each holds one
        // speed, traffic or battery-usage row per app.
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s bigint, %5$s int)",
                "gameprotectspeedtable", "package", "rxspeed", "txspeed", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "gameprotecttraffictable", "package", "traffic", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint)",
                "gameprotectbatterytable", "package", "usage"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade repeats onCreate's statements except the one for gamepackages. After an
        // upgrade that table therefore exists only if an earlier onCreate made it.
        db.execSQL("create table if not exists runninglog (package varchar, lastboost integer, boostcount integer, confirmcount integer);");
        db.execSQL("create unique index if not exists package_index on runninglog (package)");
        // The extra spaces, compared with onCreate's statlog statement, make no difference: an
        // existing statlog table turns the statement into a no-op, and a new table gets the same
        // columns.
        db.execSQL(
                String.format("create table if not exists %1$s ( %2$s varchar, %3$s integer, %4$s integer , %5$s integer, %6$s integer);", "statlog", "package", "boostcount", "totaltime", "addtime", "lastboost"));
        db.execSQL(String.format("create unique index if not exists stat_package_index on %1$s (%2$s)", "statlog", "package"));
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s integer primary key, %3$s varchar, %4$s varchar, %5$s varchar, %6$s integer, %7$s integer, %8$s integer)",
                        "video",
                        "id",
                        "package",
                        "gamename",
                        "filename",
                        "during",
                        "filesize",
                        "addtime")
        );
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s integer primary key, %3$s varchar, %4$s varchar, %5$s varchar, %6$s integer, %7$s integer)",
                        "picture",
                        "id",
                        "package",
                        "gamename",
                        "filename",
                        "filesize",
                        "addtime")
        );
        db.execSQL(
                String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s varchar, %4$s bigint, %5$s bigint, %6$s bigint, %7$s bigint, %8$s bigint, %9$s bigint, %10$s bigint, %11$s bigint, %12$s bigint);",
                        "gameboosttable",
                        "boostpackage",
                        "boostgamename",
                        "selflasttime",
                        "selfmaxtime",
                        "selfmintime",
                        "usersmaxtime",
                        "usersmintime",
                        "gameboostcount",
                        "gameplayercount",
                        "whentocreatehistory",
                        "whentolastboost")
        );
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "lastboosttime_v2", "packageName", "boostTime", "boostPid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s bigint, %4$s varchar)",
                "block_info", "packageName", "block_time", "protect_package"));

        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s varchar, %4$s int, %5$s int, %6$s int, %7$s int, %8$s bigint, %9$s bigint, %10$s int)",
                "datatraffictable", "primarykey", "package", "apptype",
                "year", "month", "day", "traffic", "timestamp", "valid"));

        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar)", "locker", "packageName"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s bigint)",
                "illegal_access", "packageName", "accessTime"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar, %3$s int, %4$s int, %5$s int, %6$s int, %7$s bigint, %8$s bigint, %9$s int)",
                "gameruntimetable", "package", "year",
                "month", "week", "day", "runtime", "timestamp", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "networkwhitelisttable", "package", "stamp", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s bigint, %5$s varchar, %6$s bigint, %7$s bigint, %8$s int, %9$s bigint, %10$s int, %11$s int, %12$s bigint, %13$s bigint)",
                "gameprotecttable", "primary_key", "tarttimestamp", "endtimestamp",
                "gamelist", "avgrxspeed", "avgtxspeed", "bloccount", "totaltraffic",
                "avgcputemp", "avgbatterytemp", "recordtimestamp", "batteryusage"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s bigint, %5$s int)",
                "gameprotectspeedtable", "package", "rxspeed", "txspeed", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint, %4$s int)",
                "gameprotecttraffictable", "package", "traffic", "valid"));
        db.execSQL(String.format("create table if not exists %1$s (%2$s varchar primary key, %3$s bigint)",
                "gameprotectbatterytable", "package", "usage"));
    }

}

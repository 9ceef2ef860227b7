/*
 * Creates and upgrades the schema of the databases DbManager opens, and gives DbManager a
 * file-existence check and a direct read-write open. Both read the shared static
 * DbManager.dbDirectory, which the constructor sets, so a helper must be constructed before either
 * is used.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class IgnoreDbHelper extends SQLiteOpenHelper {
    public int version = -1;

    final DbManager manager;

    public IgnoreDbHelper(DbManager manager, Context ctx, String name,
                          int version) {
        super(ctx, name, null, version);
        this.manager = manager;
        // Points at the app's private databases directory with a trailing slash, so appending a
        // name gives the full file path.
        DbManager.dbDirectory = ctx.getApplicationInfo().dataDir + "/databases"
                + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // UNIQUE (pkgname) ON CONFLICT REPLACE makes an insert with an existing pkgname delete the
        // old row and add the new one, which gets a new id.
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS userigorelist "
                + "(id INTEGER PRIMARY KEY autoincrement, " + "pkgname varchar NOT NULL, "
                + "state INTEGER NOT NULL, " + "UNIQUE (pkgname) ON CONFLICT REPLACE);";

        db.execSQL(DATABASE_CREATE_TABLE);
        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS junkwhitelist ( " +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR( 255 ),  " +
                "package  VARCHAR( 255 ),  " +
                "descript VARCHAR( 255 ),   " +
                "patch  VARCHAR( 255 ), " +
                "type  INTEGER );";

        db.execSQL(DATABASE_CREATE_TABLE);
    }

    final boolean databaseExists(String name) {
        File dbFile = new File(DbManager.dbDirectory + name);
        return dbFile.exists();
    }

    /**
     * Opens without the SQLiteOpenHelper version check, so no schema callback runs on this path.
     */
    public synchronized SQLiteDatabase openDataBase(String name) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(DbManager.dbDirectory
                + name, null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS userigorelist "
                + "(id INTEGER PRIMARY KEY autoincrement, " + "pkgname varchar NOT NULL, "
                + "state INTEGER NOT NULL, " + "UNIQUE (pkgname) ON CONFLICT REPLACE);";

        db.execSQL(DATABASE_CREATE_TABLE);
        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS junkwhitelist ( " +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR( 255 ),  " +
                "package  VARCHAR( 255 ),  " +
                "descript VARCHAR( 255 ),   " +
                "patch  VARCHAR( 255 ), " +
                "type  INTEGER );";

        db.execSQL(DATABASE_CREATE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS Pwhitelist;");
    }
}

/*
 * Copies a database file bundled in the app's assets into a database folder under the app's files
 * directory, opens it with SQLite and keeps the handle in a map keyed by asset name. Before each
 * open it runs a one-way move that copies processwhite.db from that folder to a fixed path under
 * the package's databases directory. The folder path is a static field, so every instance uses the
 * one set by the most recent constructor call.
 */
package com.quick.gamebooster.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetsDatabase {
    private static String tag = "AssetsDatabase";
    private static String databaseDir = "";
    private static AssetsDatabase instance = null;
    /**
     * Open handles keyed by asset name; a later getDatabase call for the same name replaces the
     * earlier entry.
     */
    private Map databases = new HashMap();
    private Context context = null;

    public AssetsDatabase(Context context2) {
        this.context = context2;
        File filesDir = context2.getFilesDir();
        filesDir.getAbsolutePath();
        // Example: a files directory of /data/user/0/pkg/files gives
        // /data/user/0/pkg/files/database.
        databaseDir = filesDir.getAbsolutePath().toString() + "/database";
    }

    // Moves a leftover processwhite.db into the app's databases folder and deletes the source.
    public void odbuptonewdb() {
        // The destination is built from the package name under /data/data, not from databaseDir.
        String str = "/data/data/" + this.context.getPackageName() + "/databases/lionigoredb";
        File file = new File("indbstrpatch");
        File file2 = new File(databaseDir + "/processwhite.db");
        // Runs only while no file named indbstrpatch exists and the source is present; it is a
        // relative path, resolved against the process working directory.
        if (!file.exists() && file2.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file2.getAbsolutePath());
                 FileOutputStream fileOutputStream = new FileOutputStream(str)) {
                byte[] bArr = new byte[1444];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read != -1) {
                        fileOutputStream.write(bArr, 0, read);
                    } else {
                        // The input is closed before the delete so the file is released; the
                        // second close from try-with-resources has no effect on an already closed
                        // stream.
                        fileInputStream.close();
                        // The result of delete is not checked; if it fails, the next getDatabase
                        // call copies again and overwrites the destination.
                        file2.delete();
                        return;
                    }
                }
            } catch (FileNotFoundException e) {
                Logger.logDebug("error", e.getStackTrace().toString());
            } catch (IOException e2) {
                Logger.logDebug("error", e2.getStackTrace().toString());
            }
        }
    }

    public SQLiteDatabase getDatabase(String str) {
        if (this.context == null) {
            return null;
        }
        odbuptonewdb();
        SQLiteDatabase sQLiteDatabase = null;
        Logger.logInfo(tag, String.format("Create database %s", new Object[]{str}));
        String databaseDirectory = getDatabaseDirectory();
        String databasePath = getDatabasePath(str);
        File file = new File(databasePath);
        File file2 = new File(databaseDirectory);
        if (!file2.exists() && !file2.mkdirs()) {
            Logger.logInfo(tag, "Create \"" + databaseDirectory + "\" fail!");
            return null;
        } else if (!copyAsset(str, databasePath)) {
            Logger.logInfo(tag, String.format("Copy %s to %s fail!", new Object[]{str, databasePath}));
            return null;
        } else {
            // Flag 16 is SQLiteDatabase.NO_LOCALIZED_COLLATORS with OPEN_READWRITE (0), so the
            // copy opens writable without localized collators.
            SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(databasePath, null, 16);
            if (openDatabase != null) {
                sQLiteDatabase = openDatabase;
            }
            if (sQLiteDatabase != null) {
                this.databases.put(str, sQLiteDatabase);
            }
            return sQLiteDatabase;
        }
    }

    private String getDatabaseDirectory() {
        // databaseDir holds no format specifiers, so the package-name argument is ignored and the
        // string comes back unchanged.
        return String.format(databaseDir, new Object[]{this.context.getApplicationInfo().packageName});
    }

    private String getDatabasePath(String str) {
        return getDatabaseDirectory() + "/" + str;
    }

    /**
     * Returns true only when the whole asset was read to its end and written without an exception;
     * a failure while closing in finally is logged but does not change that result.
     */
    private boolean copyAsset(String str, String str2) {
        boolean z = false;
        Logger.logInfo(tag, "Copy " + str + " to " + str2);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Throws when no asset has this name; the catch below then leaves the result false.
            inputStream = this.context.getAssets().open(str);
            outputStream = new FileOutputStream(str2);
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                // read returns -1 at end of stream; the <= 0 test also ends the copy on a
                // zero-length read.
                if (read <= 0) {
                    break;
                }
                outputStream.write(bArr, 0, read);
            }
            z = true;
        } catch (Exception e) {
            Logger.logDebug("error", e.getStackTrace().toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                Logger.logDebug("error", e2.getStackTrace().toString());
            }
        }
        return z;
    }
}

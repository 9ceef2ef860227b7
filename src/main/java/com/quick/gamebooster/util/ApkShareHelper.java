/*
 * Exports the app's own installed APK to a fixed file in a lionbackup folder on external storage,
 * and shares files through ACTION_SEND intents. The share method runs the backup first. It then
 * decides what to do by whether the target file exists, not by the backup's return value. The
 * backup and share methods each build the same target path on their own, so the two must stay in
 * step.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ApkShareHelper {

    /**
     * Copies this app's installed APK to lionbackup/GameBooster.apk on external storage and
     * returns that path. Returns "" when storage is not mounted or the package lookup throws. A
     * failed copy removes the partial file and returns ""; a failed close also returns "".
     */
    public static String backupGameBooster(Context context) {
        String currentState = Environment.getExternalStorageState();
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File sdFile = null;
        String sdTargetFile = "";
        // Only the mounted state goes ahead; any other storage state, read-only included, yields
        // "".
        if (Environment.MEDIA_MOUNTED.equals(currentState)) {
            sdFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lionbackup" + File.separator);
            sdTargetFile = sdFile.getAbsolutePath() + File.separator + "GameBooster.apk";
            try {
                String pathString = null;
                // sourceDir is the path of the installed APK; a lookup failure is caught by the
                // outer catch, which returns "".
                pathString = context.getPackageManager().getApplicationInfo("com.quick.gamebooster", 0).sourceDir;
                if (pathString == null) {
                    // A null source path returns the target path without copying anything, so
                    // callers cannot take the file's existence from this result.
                    return sdTargetFile;
                }

                try {
                    File toFile = new File(pathString);
                    if (!sdFile.exists()) {
                        sdFile.mkdirs();
                    }
                    File sdTargetFileWriteFile = new File( sdTargetFile);

                    // An existing target is deleted and recreated, so the copy always starts from
                    // an empty file.
                    if (!sdTargetFileWriteFile.exists()) {
                        sdTargetFileWriteFile.createNewFile();
                    } else {
                        sdTargetFileWriteFile.delete();
                        sdTargetFileWriteFile.createNewFile();
                    }
                    in = new BufferedInputStream(new FileInputStream(toFile));

                    out = new BufferedOutputStream(new FileOutputStream(sdTargetFileWriteFile));
                    // Each read writes exactly actualSize bytes, so a short last read of, say,
                    // 1000 bytes writes only those 1000 bytes.
                    byte[] buffer = new byte[256 * 1024];
                    int actualSize = 0;
                    while ((actualSize = in.read(buffer)) > 0) {
                        out.write(buffer, 0, actualSize);
                    }
                    out.flush();
                } catch (Exception e) {
                    // Deleting the partial target on any copy failure keeps the exists() check in
                    // shareGameBoosterByFile from sharing a truncated APK.
                    new File(sdTargetFile).delete();
                    sdTargetFile = "";
                } finally {
                    // The streams close in finally whether or not the copy failed; a close failure
                    // clears the returned path but leaves the written file on disk.
                    if (in != null) {
                        try {
                            in.close();

                        } catch (Exception e) {
                            sdTargetFile = "";
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();

                        } catch (Exception e) {
                            sdTargetFile = "";
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logDebug("error", e.getStackTrace().toString());
                return "";
            }

        } else {
            sdTargetFile = "";
        }
        return sdTargetFile;
    }

    public static void shareGameBoosterByFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File sdFile = null;
        sdFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lionbackup" + File.separator);
        String sdTargetFile = sdFile.getAbsolutePath() + File.separator + "GameBooster.apk";
        // The return value is ignored; the exists() check below decides whether anything is
        // shared.
        ApkShareHelper.backupGameBooster(context);
        File selectedFile = new File(sdTargetFile);
        if (selectedFile.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(selectedFile));
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, "Share"));
        }
    }

    /**
     * Unlike the APK share, this starts the send intent directly, with no chooser and no check
     * that path exists.
     */
    public static void shareMediaWithFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File selectedFile = new File(path);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(selectedFile));
        intent.setType("*/*");
        context.startActivity(intent);
    }
}

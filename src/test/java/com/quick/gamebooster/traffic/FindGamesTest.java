/*
 * Tests how games are recognised and added to the boost list. A service start scans installed
 * apps, and later an ACTION_PACKAGE_ADDED broadcast handles a new install, adds it, and posts
 * notification 1. The local gamepackages table in the "info" database is read directly to see
 * which packages were recorded. The gameRules test checks isGameWithPrefix on package names and on
 * a shader folder on external storage, and checks the boost-list helpers. A PortalServer on port
 * 80 is started before each test and stopped after it.
 */
package com.quick.gamebooster.traffic;

import static com.quick.gamebooster.FreshStartApplication.install;
import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.service.lionmobiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class FindGamesTest {

    @Before
    public void startPortal() throws Exception {
        // Started per test and stopped in stopPortal, so each test starts with a fresh server on
        // port 80.
        PortalServer.start(80);
    }

    @After
    public void stopPortal() {
        PortalServer.stop();
    }

    @Test
    public void firstScanAndNewInstallPutGamesOnTheBoostList() throws Exception {
        install("com.supercell.clashofclans", "Clash of Clans", 0);
        install("com.example.unityrace", "Unity Race", 0);
        // The package name matches no game pattern, so only this UnityShaderCache folder under its
        // external data directory can mark it as a game.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.example.unityrace/cache/UnityShaderCache").mkdirs());
        install("com.mobile.legends", "Legends", 0);
        install("com.example.notes", "Notes", 0);
        FreshStartApplication.startService(lionmobiService.class);

        BoostDataManager data = BoostDataManager.getInstance();
        // The scan runs asynchronously after the service starts, so waitFor polls until all three
        // games are on the boost list.
        assertTrue(waitFor(() -> data.isBoostGame("com.supercell.clashofclans")
                && data.isBoostGame("com.example.unityrace") && data.isBoostGame("com.mobile.legends")));
        assertFalse(data.isBoostGame("com.example.notes"));
        // After the first scan, the local table holds only com.mobile.legends, even though three
        // games are on the boost list.
        assertEquals(List.of("com.mobile.legends"), localGameList());

        Context app = RuntimeEnvironment.getApplication();
        install("com.tencent.ig", "Battlegrounds", 0);
        // The package URI names the newly installed app, which is how the receiver learns which
        // package to check.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.ig")));
        assertTrue(waitFor(() -> data.isBoostGame("com.tencent.ig")));
        assertTrue(localGameList().contains("com.tencent.ig"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The waitFor passes only once a notification with id 1 has been posted for the newly
        // found game.
        assertTrue(waitFor(() -> Shadows.shadowOf(nm).getNotification(1) != null));
    }

    @Test
    public void gameRules() throws Exception {
        BoostDataManager data = BoostDataManager.getInstance();
        // The match ignores case: "COM.Supercell" is accepted.
        assertTrue(data.isGameWithPrefix("COM.Supercell.clashroyale"));
        assertFalse(data.isGameWithPrefix("com.eaglesoft.mail"));
        // jp.naver.linerangers is a game while jp.naver.line.android is not, so the shared
        // "jp.naver.line" start alone does not decide.
        assertTrue(data.isGameWithPrefix("jp.naver.linerangers"));
        assertFalse(data.isGameWithPrefix("jp.naver.line.android"));
        // The same package changes from false to true once files/shader exists under its external
        // data folder.
        assertFalse(data.isGameWithPrefix("com.example.shaderlab"));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.example.shaderlab/files/shader").mkdirs());
        assertTrue(data.isGameWithPrefix("com.example.shaderlab"));

        assertFalse(data.isGameOrInBoostList("com.example.notes"));
        // Adding a non-game makes isGameOrInBoostList true. A second add returns false because the
        // package is already listed.
        assertTrue(data.addBoostApp("com.example.notes"));
        assertTrue(data.isGameOrInBoostList("com.example.notes"));
        assertFalse(data.addBoostApp("com.example.notes"));
    }

    private static List<String> localGameList() {
        List<String> games = new ArrayList<>();
        // Opens the "info" database read-only, straight from its path, to see exactly what was
        // written.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("info").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // try-with-resources closes the cursor, and the finally block closes the database even if
        // the query throws.
        try (Cursor c = db.rawQuery("select package from gamepackages", null)) {
            while (c.moveToNext()) {
                games.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return games;
    }
}

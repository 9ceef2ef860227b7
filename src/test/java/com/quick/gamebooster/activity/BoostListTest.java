/*
 * Installs two launchable apps and starts lionmobiService from the intent the application queued.
 * It then opens the main screen and, from its add panel, the game list, where RACER is added. It
 * checks that the main grid then holds only RACER, installs a home-screen shortcut and launches
 * RACER from the shortcut screen. Finally it deletes RACER from the main grid and waits until
 * BoostDataManager no longer counts it. The waits use FreshStartApplication.waitFor, which returns
 * false after about 10 s instead of throwing, hence the assertTrue wrappers.
 */
package com.quick.gamebooster.activity;

import static com.quick.gamebooster.FreshStartApplication.install;
import static com.quick.gamebooster.FreshStartApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppIconInfo;
import com.quick.gamebooster.model.PackageItem;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.BoostDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class BoostListTest {

    private static final String RACER = "com.example.racer";

    @Test
    public void addListShortcutAndRemove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{RACER, "com.example.chess"}) {
            // substring(12) drops the 12 characters of "com.example.", so the labels become
            // "racer" and "chess".
            install(pkg, pkg.substring(12), 0);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new android.content.pm.ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            // The launcher ResolveInfo is registered for a MAIN/LAUNCHER intent restricted to the
            // package, so only a query for that exact intent resolves it.
            Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        }
        // This fails unless the application already asked to start lionmobiService, and the
        // service is then created from that same intent.
        FreshStartApplication.startService(lionmobiService.class);
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        // The grid is looked up once; later checks read its live adapter after the list and delete
        // actions.
        AdapterView<?> boostGrid = main.findViewById(R.id.boost_games);

        main.findViewById(R.id.pnlAddGame).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        GameBoostListActivity list = Robolectric.buildActivity(GameBoostListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));
        // Row order is not fixed: if item 0 is RACER the row is 0, otherwise RACER is row 1.
        int racerRow = ((PackageItem) rows.getAdapter().getItem(0)).pkgName.equals(RACER) ? 0 : 1;
        rows.getAdapter().getView(racerRow, null, rows).findViewById(R.id.addBtn).performClick();
        // Adding takes the row out of this list at once, so 2 rows become 1 (chess), while the
        // main grid updates later.
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(waitFor(() -> packages(boostGrid).equals(List.of(RACER))));

        main.findViewById(R.id.btnAddShortcut).performClick();
        Intent shortcut = null;
        // Scans every broadcast sent so far and keeps the shortcut intent of the last
        // INSTALL_SHORTCUT one.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        assertEquals(GameBoostShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        GameBoostShortcutActivity shortcutScreen = Robolectric.buildActivity(GameBoostShortcutActivity.class, shortcut)
                .setup().get();
        AdapterView<?> shortcutGrid = shortcutScreen.findViewById(R.id.boost_games);
        assertTrue(waitFor(() -> packages(shortcutGrid).equals(List.of(RACER))));
        shortcutGrid.getAdapter().getView(0, null, shortcutGrid).findViewById(R.id.tvLaunch).performClick();
        // peekNextStartedActivity leaves the queue untouched, so each poll checks the same first
        // started activity for the full-screen boost with RACER as gamepackage.
        assertTrue(waitFor(() -> {
            Intent boost = Shadows.shadowOf(app).peekNextStartedActivity();
            return boost != null && RACER.equals(boost.getStringExtra("gamepackage"))
                    && boost.getComponent().getClassName().equals(GameBoostFullScreenActivity.class.getName());
        }));

        View tile = boostGrid.getAdapter().getView(0, null, boostGrid);
        // The long click on the tile's container comes before the delete button is tapped.
        tile.findViewById(R.id.layout_container).performLongClick();
        // The tile is passed back as convertView, so the adapter rebinds that same view after the
        // long click before item_delete is tapped.
        boostGrid.getAdapter().getView(0, tile, boostGrid).findViewById(R.id.item_delete).performClick();
        // The grid empties at once, while the stored boost list updates later, hence the wait
        // below.
        assertTrue(packages(boostGrid).isEmpty());
        assertTrue(waitFor(() -> !BoostDataManager.getInstance().isBoostGame(RACER)));
    }

    /**
     * Returns the packageName of each AppIconInfo item in adapter order; an empty adapter gives an
     * empty list.
     */
    private static List<String> packages(AdapterView<?> grid) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            packages.add(((AppIconInfo) grid.getAdapter().getItem(i)).packageName);
        }
        return packages;
    }
}

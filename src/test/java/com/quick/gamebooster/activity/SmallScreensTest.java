/*
 * Exercises the main screen's first-run guide, the folder dialog opened by the add-shortcut
 * button, and the add-game DialogActivity for a package installed through FreshStartApplication.
 * The guide must be started only by the first main screen and must close on either OK or a tap on
 * its root. The add-game tests need lionmobiService started first; OK then boosts the game off the
 * click's path, so it is polled, and Cancel raises the game's confirm count by one.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.BoostDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The first boot guide and the two dialog screens, with what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Installed with the label Racer, which the add-game dialog must show.
     */
    private static final String GAME = "com.example.racer";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunOpensTheGuideOnceAndItClosesOnOkAndOnATap() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        Intent first = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(FirstBootGuideActivity.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(GameBoostActivity.class).setup();
        // The queue is read again after a second main screen is built and must be empty, so the
        // guide starts only once.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // Each round builds a fresh guide from the same intent and takes one of the two ways out:
        // the OK button, then the root view.
        for (int id : new int[] {R.id.btnOK, R.id.gameboost_root}) {
            FirstBootGuideActivity guide = Robolectric.buildActivity(FirstBootGuideActivity.class, first).setup().get();
            guide.findViewById(id).performClick();
            assertTrue(guide.isFinishing());
        }
    }

    @Test
    public void addShortcutOpensTheFolderDialogWhoseOkCloses() {
        GameBoostActivity main = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        main.findViewById(R.id.btnAddShortcut).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CustomDialogActivity.class.getName(), next.getComponent().getClassName());

        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, next).setup().get();
        // Both sides go through Html.fromHtml and toString, so the comparison is on plain text
        // with the markup stripped.
        assertEquals(Html.fromHtml(app.getString(R.string.gamefolder_intro)).toString(),
                ((TextView) dialog.findViewById(R.id.txtIntro)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void addGameDialogOkPutsTheGameOnTheBoostListAndBoostsIt() throws InterruptedException {
        FreshStartApplication.install(GAME, "Racer", 0);
        // As in a fresh process, where no boost is under way.
        ApplicationEx.boostBlocked = false;
        // Drains every service the install started, but only lionmobiService is created and given
        // a start command, so the boost below has the service running.
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(lionmobiService.class.getName())) {
                Robolectric.buildService(lionmobiService.class, started).create().startCommand(0, 1);
            }
        }
        DialogActivity dialog = open();
        assertTrue(((TextView) dialog.findViewById(R.id.contentText)).getText().toString().contains("Racer"));
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());

        BoostDataManager boostList = BoostDataManager.getInstance();
        // The boost is polled up to 100 rounds of 50 ms, about 5 seconds, idling the main looper
        // each round, until the game is both on the boost list and the last boosted game.
        for (int i = 0; i < 100 && !(boostList.isBoostGame(GAME) && GAME.equals(ApplicationEx.getInstance().lastBoostGame)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(boostList.isBoostGame(GAME));
        assertEquals(GAME, ApplicationEx.getInstance().lastBoostGame);
        // Cleared again because the field is static and shared with later tests in the same
        // process.
        ApplicationEx.boostBlocked = false;
    }

    @Test
    public void addGameDialogCancelCountsTheRefusal() {
        FreshStartApplication.install(GAME, "Racer", 0);
        BoostDataManager boostList = ApplicationEx.getInstance().boostDatabase;
        // Read first because the count need not start at zero; Cancel must add exactly one.
        int before = boostList.getConfirmCount(GAME);
        DialogActivity dialog = open();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(before + 1, boostList.getConfirmCount(GAME));
    }

    private DialogActivity open() {
        // The packageName extra names the game the dialog asks about.
        Intent intent = new Intent(app, DialogActivity.class).putExtra("packageName", GAME);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }
}

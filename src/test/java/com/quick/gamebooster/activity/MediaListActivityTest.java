/*
 * Checks recorded game media from storage to viewer to deletion. The test writes an empty picture
 * file and an empty video file into the app's external files folders and records both in the boost
 * database. It then walks from the main media screen, which lists one row per app, to the per-app
 * list with a pictures page and a videos page. A picture tap must open the gallery and a video tap
 * the player with the file's path. Deleting the video in edit mode must remove its record and its
 * file and leave one media entry for the game.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.FreshStartApplication;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.AppTrafficItem;
import com.quick.gamebooster.service.lionmobiService;
import com.quick.gamebooster.traffic.BoostDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Media: what the recorder saved for a game is listed per app, opens in its viewer, and is
 * removed with its record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class MediaListActivityTest {

    /**
     * Package name shared by the install, both media records and the intent extra checked later.
     */
    private static final String GAME = "com.example.racing";

    /**
     * Creates an empty file under the app's external files folder for the given Environment
     * directory type; only its path and existence matter to the test.
     */
    private static File saved(String type, String name) throws Exception {
        File file = new File(ApplicationEx.getInstance().getExternalFilesDir(type), name);
        new FileOutputStream(file).close();
        return file;
    }

    /** Item 0 of the list, as its row binds it; the tap on it. */
    private static View tapRow(ListView list) {
        // Binds the first row without a recycled view and clicks it, so the list's own click
        // handling runs just as a user tap would.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        return row;
    }

    @Test
    public void savedMediaAreListedPerAppOpenInViewersAndRemovedWithTheirRecord() throws Exception {
        // The game must be installed before the media screens look it up by package name.
        FreshStartApplication.install(GAME, "Racing", 0);
        // The main service is started before any media is saved; the media database is reached
        // through ApplicationEx.
        FreshStartApplication.startService(lionmobiService.class);
        BoostDataManager media = ApplicationEx.getInstance().boostDatabase;
        // As the screenshot taker records a picture: size in rxBytes, time in txBytes.
        AppTrafficItem picture = new AppTrafficItem();
        picture.packageName = GAME;
        picture.path = saved(Environment.DIRECTORY_PICTURES, "shot_1.png").getPath();
        // The recorder stores the picture's time in txBytes, so 1000 here is a time value and not
        // a traffic count.
        picture.txBytes = 1000L;
        media.savePicture(picture);
        // As the recorder records a video.
        File video = saved(Environment.DIRECTORY_MOVIES, "record_2.mp4");
        // saveVideo reads the package and the file path from these two ApplicationEx fields and
        // not from arguments, so both must be set before it runs.
        ApplicationEx.getInstance().sPlaceholderLabel = GAME;
        ApplicationEx.getInstance().unusedHelper.filePath = video.getPath();
        media.saveVideo(3);

        MediaMainActivity main = Robolectric.buildActivity(MediaMainActivity.class).setup().get();
        // Idling the main looper lets queued list loading finish before the row count is read.
        ShadowLooper.idleMainLooper();
        ListView apps = (ListView) main.findViewById(R.id.media_list);
        assertEquals(1, apps.getAdapter().getCount());
        tapRow(apps);
        // The row tap starts the per-app list; its packname extra must carry the game's package so
        // that screen can load that game's media.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GAME, opened.getStringExtra("packname"));

        // Building the list from the captured intent hands it the same packname extra a real start
        // would.
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pages = (ViewPager) list.findViewById(R.id.layout_content_container);
        // The pager's first child holds the pictures page and the second the videos page, so the
        // child order decides which list is which.
        ListView pictures = (ListView) pages.getChildAt(0).findViewById(R.id.list_view);
        ListView videos = (ListView) pages.getChildAt(1).findViewById(R.id.list_view);
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals(1, videos.getAdapter().getCount());

        tapRow(pictures);
        Intent gallery = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(KJGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        KJGalleryActivity viewer = Robolectric.buildActivity(KJGalleryActivity.class, gallery).setup().get();
        // The gallery is expected to page through exactly the one saved picture.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        View row = tapRow(videos);
        Intent player = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the video file's own path in its path extra.
        assertEquals(video.getPath(), player.getStringExtra("path"));
        Robolectric.buildActivity(VideoActivity.class, player).setup();

        // A long press turns the page to editing, where a row's delete icon removes it.
        videos.getOnItemLongClickListener().onItemLongClick(videos, row, 0, 0);
        videos.getAdapter().getView(0, row, videos).findViewById(R.id.delete_icon).performClick();
        // Deletion does not finish at once, so the test waits until the database has no videos
        // left for the game.
        assertTrue(FreshStartApplication.waitFor(() -> media.getVideoListForPackageName(GAME).isEmpty()));
        assertFalse(video.exists());
        // The picture stays, so one media entry is still expected for the game.
        assertEquals(1, media.getAppMediaByPackname(GAME).size());
    }
}

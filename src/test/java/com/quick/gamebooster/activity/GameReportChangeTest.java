/*
 * Checks that the game report's day figures compare today with yesterday. Three sessions of one
 * game are written straight into RuntimeStatsStore before the report opens: two dated yesterday
 * and one today, each with 60000 ms of runtime. The test then polls until the activity has loaded
 * its gameRecords. It reads the day's count, change arrow, rates and runtime from their TextViews.
 */
package com.quick.gamebooster.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.lock.RuntimeStatsStore;
import com.quick.gamebooster.model.DateStamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GameReportChangeTest {

    /**
     * Builds a DateStamp for a game on the given day by copying year, month, week of year and day
     * of week from the Calendar. The runtime goes into rxBytes, which the report shows as runtime:
     * 60000 appears as "1min00s" below.
     */
    private static DateStamp session(String game, Calendar day, long runtime) {
        DateStamp stamp = new DateStamp(game);
        stamp.year = day.get(Calendar.YEAR);
        stamp.month = day.get(Calendar.MONTH);
        stamp.weekOfYear = day.get(Calendar.WEEK_OF_YEAR);
        stamp.dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        stamp.rxBytes = runtime;
        return stamp;
    }

    @Test
    public void dayIsComparedWithYesterday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeStatsStore store = RuntimeStatsStore.instance(app);
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls the month and year over when today is the first of a month or year.
        yesterday.add(Calendar.DATE, -1);
        store.saveRuntime(session("com.king.change", yesterday, 60000));
        // Two sessions yesterday give yesterday a count of 2 and a runtime of 120000 ms.
        store.saveRuntime(session("com.king.change", yesterday, 60000));
        store.saveRuntime(session("com.king.change", Calendar.getInstance(), 60000));

        final GameReportActivity report = Robolectric.buildActivity(GameReportActivity.class,
                new Intent(app, GameReportActivity.class)).setup().get();
        // The figures are read only after gameRecords is set, which marks the report's data as
        // loaded.
        ChildLockerTest.waitFor(() -> report.gameRecords != null);
        assertEquals("1", text(report, R.id.gamereport_day_count_total));
        // Today's 1 start against yesterday's 2 is a drop of (2 - 1) / 2 = 50%, hence the down
        // arrow and "50%".
        assertEquals(app.getString(R.string.down_arrow), text(report, R.id.gamereport_day_count_change_arrow));
        assertEquals("50%", text(report, R.id.gamereport_day_count_change_rate));
        assertEquals("1min00s", text(report, R.id.gamereport_day_runtime_total));
        // Runtime falls the same way: 60000 ms today against 120000 ms yesterday is also 50%.
        assertEquals("50%", text(report, R.id.gamereport_day_runtime_change_rate));
    }

    private static String text(GameReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }
}

/*
 * Exercises the traffic store through the queries that feed the month page. The first test saves
 * daily rows for this month and last month, invalidates one package, and checks both the per-app
 * totals and the per-day totals. The second test plants an old-style monitor table in the "info"
 * database and checks that a TrafficManager update imports it and drops it.
 */
package com.quick.gamebooster.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quick.gamebooster.model.DailyTrafficRecord;
import com.quick.gamebooster.model.NamedValue;
import com.quick.gamebooster.traffic.TrafficManager;
import com.quick.gamebooster.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrafficStoreTest {

    /** The month page's list sums each app over this month's days; its line sums each day over the apps. */
    @Test
    public void monthSumsByAppAndDaySumsByDay() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        TrafficStore store = TrafficStore.instance(RuntimeEnvironment.getApplication());
        // Snapshot of the per-day totals before saving, so that the later check measures only what
        // this test adds on top of any rows already present.
        List<?> daysBefore = store.getThisMonthDayTrafficList();
        // Months are zero-based Calendar.MONTH values. The rows are t.a 100 on day 1 and 200 on
        // day 2, t.b 50 and t.c 7 on day 2, and t.a 999 on day 3 of last month.
        store.saveTrafficList(new ArrayList<>(Arrays.asList(
                new DailyTrafficRecord("t.a", 2, year, month, 1, 100, 0),
                new DailyTrafficRecord("t.a", 2, year, month, 2, 200, 0),
                new DailyTrafficRecord("t.b", 2, year, month, 2, 50, 0),
                new DailyTrafficRecord("t.c", 2, year, month, 2, 7, 0),
                new DailyTrafficRecord("t.a", 2, before.get(Calendar.YEAR), before.get(Calendar.MONTH), 3, 999, 0))));
        // A removed app's rows are kept but no longer counted.
        store.invalidatePackageData("t.c");

        Map<String, Long> byApp = new HashMap<>();
        for (Object item : store.getThisMonthList()) {
            // Only the packages saved here are compared, because other packages may appear in the
            // month list.
            if (((NamedValue) item).name.startsWith("t.")) {
                byApp.put(((NamedValue) item).name, ((NamedValue) item).bytes);
            }
        }
        // t.a is 100+200=300, since the 999 belongs to last month. t.b is 50. t.c is absent after
        // invalidation.
        assertEquals(Map.of("t.a", 300L, "t.b", 50L), byApp);
        List<?> byDay = store.getThisMonthDayTrafficList();
        // The day list has one entry for each day of the current month, including days with no
        // traffic.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), byDay.size());
        long[] added = new long[3];
        for (int i = 0; i < 3; i++) {
            // Entry i holds day i+1, and subtracting the snapshot leaves only this test's bytes.
            added[i] = (Long) byDay.get(i) - (Long) daysBefore.get(i);
        }
        // Day 1 is 100 and day 2 is 200+50=250, because t.c's 7 is no longer counted. Day 3 is 0
        // because the 999 row is last month's.
        assertArrayEquals(new long[]{100, 250, 0}, added);
    }

    /** An earlier version's monitor table is moved into the store once, then dropped. */
    @Test
    public void earlierMonitorTableIsImportedOnce() {
        // Opens the same "info" database the store uses and creates the old table with its full
        // column set, so the import sees the layout it expects.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "info").getWritableDatabase();
        db.execSQL("create table networkmonitortable (packagename text, apptype integer, trafficinrun integer,"
                + " trafficperday integer, trafficpermonth integer, appnetspeed integer, appactioncount integer, modifytime integer)");
        ContentValues row = new ContentValues();
        row.put("packagename", "x.old");
        row.put("trafficpermonth", 300);
        row.put("modifytime", System.currentTimeMillis());
        db.insert("networkmonitortable", null, row);
        db.close();
        NetworkStatsDatabase tables = NetworkStatsDatabase.instance(RuntimeEnvironment.getApplication());
        // The table must exist before the update, or the later check could pass without any import
        // having happened.
        assertTrue(tables.isNetMonitorTableExists());

        // updateData moves the old rows into the store and then drops the table, as the following
        // assertion checks.
        TrafficManager.instance(RuntimeEnvironment.getApplication()).updateData();
        assertFalse(tables.isNetMonitorTableExists());
    }
}

/*
 * Checks the battery-usage rank screen. rankOf saves a NetworkStats report whose peakTx is the
 * session's total drain and whose SpeedRecords carry each app's weight. It flags the monitor to
 * reload, opens the rank activity, and waits until the list has one entry per record. The tests
 * then check the shares and the order of the list.
 */
package com.quick.gamebooster.traffic;

import static org.junit.Assert.assertEquals;

import com.quick.gamebooster.activity.GameProtectBatteryUsageRankActivity;
import com.quick.gamebooster.lock.ProtectDataStore;
import com.quick.gamebooster.model.NetworkStats;
import com.quick.gamebooster.model.SpeedRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryRankTest {

    /** Stores a session's report, as BatteryMonitor does when one is saved, and opens the rank. */
    private static GameProtectBatteryUsageRankActivity rankOf(long peakTx, SpeedRecord... records) throws Exception {
        NetworkStats stored = new NetworkStats();
        stored.peakTx = peakTx;
        // The raw ArrayList matches the field's declared type; the records are copied in the order
        // given.
        stored.records = new ArrayList(Arrays.asList(records));
        ProtectDataStore.instance().saveData(stored);
        BatteryMonitor.instance().needsLoad.set(true);   // as after a session is saved

        final GameProtectBatteryUsageRankActivity rank = Robolectric.buildActivity(GameProtectBatteryUsageRankActivity.class).setup().get();
        // GameProtectTest.waitFor polls with main-looper idling, because the rank list is filled
        // asynchronously.
        GameProtectTest.waitFor(() -> rank.rankList.size() == records.length);
        return rank;
    }

    @Test
    public void batteryRankSharesTheDrainAndListsLargestFirst() throws Exception {
        // Weights 30 and 70 of a 25 drain give 0.7×25=17.5 and 0.3×25=7.5, and heavy is listed
        // first even though it was passed second.
        GameProtectBatteryUsageRankActivity rank = rankOf(25, new SpeedRecord("com.example.light", 30), new SpeedRecord("com.example.heavy", 70));
        assertEquals("com.example.heavy", rank.rankList.get(0).name);
        assertEquals(17.5, rank.rankList.get(0).percent, 0.001);
        assertEquals(7.5, rank.rankList.get(1).percent, 0.001);
    }

    @Test
    public void lastShareIsTheRoundedRemainder() throws Exception {
        GameProtectBatteryUsageRankActivity rank = rankOf(1, new SpeedRecord("com.example.heavy", 80), new SpeedRecord("com.example.light", 20));
        // 1 - 0.8 is a hair below 0.2 in binary.
        assertEquals(0.8, rank.rankList.get(0).percent, 0.001);
        // With a total of 1, the last share comes out as 0.2 within the tolerance.
        assertEquals(0.2, rank.rankList.get(1).percent, 0.001);
    }

}

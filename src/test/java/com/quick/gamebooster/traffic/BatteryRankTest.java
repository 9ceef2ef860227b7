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

    @Test
    public void batteryRankSharesTheDrainAndListsLargestFirst() throws Exception {
        NetworkStats stored = new NetworkStats();
        stored.peakTx = 25;
        stored.records = new ArrayList(Arrays.asList(new SpeedRecord("com.example.light", 30), new SpeedRecord("com.example.heavy", 70)));
        ProtectDataStore.instance().saveData(stored);
        BatteryMonitor.instance().needsLoad.set(true);   // as after a session is saved

        final GameProtectBatteryUsageRankActivity rank = Robolectric.buildActivity(GameProtectBatteryUsageRankActivity.class).setup().get();
        GameProtectTest.waitFor(() -> rank.rankList.size() == 2);
        assertEquals("com.example.heavy", rank.rankList.get(0).name);
        assertEquals(17.5, rank.rankList.get(0).percent, 0.001);
        assertEquals(7.5, rank.rankList.get(1).percent, 0.001);
    }

    @Test
    public void lastShareIsTheRoundedRemainder() throws Exception {
        NetworkStats stored = new NetworkStats();
        stored.peakTx = 1;
        stored.records = new ArrayList(Arrays.asList(new SpeedRecord("com.example.heavy", 80), new SpeedRecord("com.example.light", 20)));
        ProtectDataStore.instance().saveData(stored);
        BatteryMonitor.instance().needsLoad.set(true);

        final GameProtectBatteryUsageRankActivity rank = Robolectric.buildActivity(GameProtectBatteryUsageRankActivity.class).setup().get();
        GameProtectTest.waitFor(() -> rank.rankList.size() == 2);
        // 1 - 0.8 is a hair below 0.2 in binary.
        assertEquals(0.8, rank.rankList.get(0).percent, 0.001);
        assertEquals(0.2, rank.rankList.get(1).percent, 0.001);
    }

}

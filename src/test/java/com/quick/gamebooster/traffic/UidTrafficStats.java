package com.quick.gamebooster.traffic;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's TrafficStats with per-app byte counts that a test sets, as the kernel counts them
 * per uid; uids not set are unsupported, as Robolectric gives.
 */
@Implements(TrafficStats.class)
public class UidTrafficStats extends ShadowTrafficStats {
    private static final Map<Integer, long[]> BYTES = new ConcurrentHashMap<>();

    public static void set(int uid, long rx, long tx) {
        BYTES.put(uid, new long[]{rx, tx});
    }

    public static void clear() {
        BYTES.clear();
        ShadowTrafficStats.restoreDefaults();
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        long[] bytes = BYTES.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[0];
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        long[] bytes = BYTES.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[1];
    }
}

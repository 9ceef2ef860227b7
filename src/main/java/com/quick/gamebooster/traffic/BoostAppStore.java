/*
 * Process-wide singleton holding in-memory state keyed by package name: a set of boosted packages
 * and the latest DailyTrafficRecord for each package. Storing a record replaces any earlier one
 * for the same package and ignores null. Restoring returns the record, or null if none, and also
 * drops the package from the boosted set.
 */
package com.quick.gamebooster.traffic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.quick.gamebooster.model.DailyTrafficRecord;

public class BoostAppStore {
    private Set boostedPackages = new HashSet();
    private Map statsCache = new HashMap();
    private Map timeCache = new HashMap();
    private static volatile BoostAppStore instance;
    private Map trafficInfoMap = new HashMap();
    
    private BoostAppStore() {
    }
    
    public static BoostAppStore getInstance() {
        if (instance == null) {
            synchronized (BoostAppStore.class) {
                if (instance == null) {
                    instance = new BoostAppStore();
                }
            }
        }
        return instance;
    }
    
    public void storeBoostAppInfo(String packageName) {
    	boostedPackages.add(packageName);
    }
    /**
     * True only if the package was stored and not since removed by restoreTrafficInfo.
     */
    public boolean restoreBoostAppInfo(String packageName) {
    	return boostedPackages.contains(packageName);
    }
    

    public void storeTrafficInfo(DailyTrafficRecord r) {
        if (r != null) {
            trafficInfoMap.put(r.packageName, r);
        }
    }
    
    public DailyTrafficRecord restoreTrafficInfo(String packageName) {
    	DailyTrafficRecord trafficInfo = (DailyTrafficRecord) trafficInfoMap.get(packageName);
    	boostedPackages.remove(packageName);
        return trafficInfo;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}

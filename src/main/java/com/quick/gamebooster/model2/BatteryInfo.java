/*
 * Battery snapshot whose constructor sets percent, charging and level, replacing the false and -1
 * defaults.
 */
package com.quick.gamebooster.model2;

public class BatteryInfo {
    public boolean charging = false;
    public int level = -1;

    private int percent;

    public BatteryInfo(int percent, boolean charging, int level) {
        this.percent = percent;
        this.charging = charging;
        this.level = level;
    }

    public int batteryPercent() {
        return percent;
    }
}

/*
 * Holds a mode value and an enabled flag; mode starts at MODE_ONE, value 1, and enabled starts
 * false.
 */
package com.quick.gamebooster.model2;

public class ModeConfig {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE= 3;

    public int mode = MODE_ONE;
    public boolean enabled = false;

    public ModeConfig() {
        mode = MODE_ONE;
    }
}

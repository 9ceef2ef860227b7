/*
 * Holds a private time value, set by a setter that returns this and read through getTime.
 */
package com.quick.gamebooster.model2;

public class TimeConfig {

    private int time;

    public TimeConfig setTime(int time) {
        this.time = time;
        return this;
    }

    public int getTime() {
        return time;
    }
}

/*
 * Holds a duration and an error flag that starts false; each setter returns this so the two calls
 * chain.
 */
package com.quick.gamebooster.model2;

public class DurationConfig {
    public int duration;
    public boolean error = false;

    public DurationConfig setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public DurationConfig setError(boolean error) {
        this.error = error;
        return this;
    }
}

/*
 * Wraps a pause flag that is set at construction and read via isPause.
 */
package com.quick.gamebooster.model2;

public class PauseFlag {
    public boolean pause = false;

    public PauseFlag(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }
}

/*
 * Wraps a show flag that is set at construction and read via isShow.
 */
package com.quick.gamebooster.model2;

public class ShowFlag {
    public boolean show = false;

    public ShowFlag(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}

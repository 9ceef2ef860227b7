/*
 * Single hide flag, with a setter that returns this for chaining.
 */
package com.quick.gamebooster.model2;

public class HideConfig {
    public boolean hide;

    public HideConfig setHide(boolean hide) {
        this.hide = hide;
        return this;
    }
}

/*
 * Long-press flag, false by default, set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class LongPressConfig {
    public boolean longPress = false;

    public LongPressConfig setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }

}

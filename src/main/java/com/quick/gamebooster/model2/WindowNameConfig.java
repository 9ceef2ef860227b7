/*
 * Holds a window name, set through a setter that returns this for chaining.
 */
package com.quick.gamebooster.model2;

public class WindowNameConfig {
    public String windowName;

    public WindowNameConfig setWindowName(String windowName) {
        this.windowName = windowName;
        return this;
    }
}

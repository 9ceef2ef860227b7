/*
 * Holds a window name set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class WindowConfig {
    public String windowName;

    public WindowConfig setWindowName(String name) {
        windowName = name;
        return this;
    }
}

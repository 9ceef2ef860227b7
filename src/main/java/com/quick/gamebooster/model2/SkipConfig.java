/*
 * Holds a skip package name that starts empty and a count that starts at zero; the setter returns
 * nothing.
 */
package com.quick.gamebooster.model2;

public class SkipConfig {
    public int count = 0;
    public String skipPackage = "";

    public SkipConfig() {

    }

    public void setSkipPackage(String skipPackage) {
        this.skipPackage = skipPackage;
    }
}

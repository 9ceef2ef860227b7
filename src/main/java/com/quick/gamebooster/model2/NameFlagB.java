/*
 * Name and flag pair whose constructor overrides the false flag default.
 */
package com.quick.gamebooster.model2;

public class NameFlagB {
    public boolean flag = false;
    public String name;

    public NameFlagB(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}

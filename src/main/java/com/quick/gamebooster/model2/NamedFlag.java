/*
 * Another name-and-boolean pair, filled in by its constructor.
 */
package com.quick.gamebooster.model2;

public class NamedFlag {
    public String name;
    public boolean flag;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}

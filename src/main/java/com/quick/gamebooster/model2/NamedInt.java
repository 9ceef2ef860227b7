/*
 * Pairs a name with an int; the constructor takes the name first, then the value.
 */
package com.quick.gamebooster.model2;

public class NamedInt {
    public int value;
    public String name;

    public NamedInt(String name, int val) {
        this.value = val;
        this.name = name;
    }
}

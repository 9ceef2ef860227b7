/*
 * Two public strings, first and second, both set by the constructor.
 */
package com.quick.gamebooster.model2;

public class PairString {
    public String first;
    public String second;

    public PairString(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

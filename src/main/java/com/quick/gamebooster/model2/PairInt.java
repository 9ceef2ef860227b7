/*
 * Two public ints, first and second, set together by the constructor.
 */
package com.quick.gamebooster.model2;

public class PairInt {
    public int first;
    public int second;

    public PairInt(int first, int second) {
        this.first = first;
        this.second = second;
    }
}

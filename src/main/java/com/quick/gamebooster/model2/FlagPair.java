/*
 * Two independent booleans set by the constructor, both public and mutable.
 */
package com.quick.gamebooster.model2;

public class FlagPair {
    public boolean first;
    public boolean second;

    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}

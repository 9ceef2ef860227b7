/*
 * Mutable holder for a single public int count that defaults to zero.
 */
package com.quick.gamebooster.model2;

public class CountHolder {
    public int count;
}

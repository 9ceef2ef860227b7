/*
 * Holds a single name string that stays null until it is assigned.
 */
package com.quick.gamebooster.model2;

public class NameHolder {
    public String name;
}

/*
 * Holds a name that starts as an empty string rather than null.
 */
package com.quick.gamebooster.model2;

public class NameDefault {
    public String name = "";
}

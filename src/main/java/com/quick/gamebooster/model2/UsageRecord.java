/*
 * Groups a name, a long time and an int count as public fields.
 */
package com.quick.gamebooster.model2;

public class UsageRecord {
    public String name;
    public long time;
    public int count;
}

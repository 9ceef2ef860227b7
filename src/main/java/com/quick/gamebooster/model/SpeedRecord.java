/*
 * Named size whose percent field is left at zero by the constructor.
 */
package com.quick.gamebooster.model;

public class SpeedRecord {
    public String name;
    public long size;
    public double percent;

    public SpeedRecord(String name, long size){
        this.name = name;
        this.size = size;
    }
}

/*
 * Holds one package name string with a plain getter and setter; it is null until set.
 */
package com.quick.gamebooster.model2;

public class PackageItem {
    private String packname;

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    
}

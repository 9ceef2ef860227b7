/*
 * Keeps a package name fixed at construction and read through getPackageName, plus a public count
 * that starts at zero.
 */
package com.quick.gamebooster.model2;

public class PackageHolderB {
    public int count = 0;
    private String packageName = "";

    public PackageHolderB(String name) {
        packageName = name;
    }

    public String getPackageName() {
        return packageName;
    }

}

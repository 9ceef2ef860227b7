/*
 * Keeps a package name fixed at construction and readable only through getPackageName.
 */
package com.quick.gamebooster.model2;

public class PackageHolder {
    private String packageName = "";

    public PackageHolder(String name) {
        packageName = name;
    }

    public String getPackageName() {
        return packageName;
    }
}

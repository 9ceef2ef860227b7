/*
 * Holds a package name set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class PackageNameConfig {
    public String packageName;

    public PackageNameConfig setPackageName(String name) {
        this.packageName = name;
        return this;
    }
}

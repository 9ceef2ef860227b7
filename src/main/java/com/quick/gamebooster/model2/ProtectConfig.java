/*
 * Holds one package name to protect, set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class ProtectConfig {
    public String protectPackage;

    public ProtectConfig setProtectPackage(String packageName) {
        this.protectPackage = packageName;
        return this;
    }
}

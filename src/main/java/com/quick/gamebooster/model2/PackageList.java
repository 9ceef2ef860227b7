/*
 * Stores a package list reference as given, without copying it, alongside a selected flag.
 */
package com.quick.gamebooster.model2;

import java.util.ArrayList;

public class PackageList {
    public ArrayList packages;
    public boolean selected;

    /**
     * The one-argument form marks the list selected; use the two-argument form to pass false.
     */
    public PackageList(ArrayList packages) {
        this.packages = packages;
        this.selected = true;
    }

    public PackageList(ArrayList packages, boolean sel) {
        this.packages = packages;
        this.selected = sel;
    }
}

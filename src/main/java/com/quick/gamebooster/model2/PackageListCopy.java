/*
 * Keeps a shallow clone of the given list, so later adds or removes on the source do not reach it.
 */
package com.quick.gamebooster.model2;

import java.util.ArrayList;

public class PackageListCopy {
    public ArrayList list;

    public PackageListCopy(ArrayList list) {
        this.list = (ArrayList) list.clone();
    }
}

/*
 * Bundles three package collections with a whitelist type, all supplied by one constructor and
 * read back through getters.
 */
package com.quick.gamebooster.model2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhitelistSettings {
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;

    private int whitelistType = 0;
    private List ignoreUserPkg = new ArrayList();
    private List ignoreCurrPkgList = new ArrayList();
    private Set ignoreSysDefPkg = new HashSet();
    /**
     * Stores the caller's collections by reference, replacing the empty defaults. The getters
     * return those same objects, so changes made on either side are shared, and a null argument
     * comes back as null.
     */
    public WhitelistSettings(List ignorecurrpkgList,Set ignoresysdefpkg,List ignoreuserpkg,int whitelisttype) {
        ignoreCurrPkgList = ignorecurrpkgList;
        ignoreSysDefPkg  = ignoresysdefpkg;
        ignoreUserPkg = ignoreuserpkg;
        whitelistType = whitelisttype;
    }
    public int getwhitelisttype(){
        return whitelistType;
    }
    public List getIgnorecurrpkglist(){
        return ignoreCurrPkgList;
    }
    public List getIgnoreuserpkg(){
        return ignoreUserPkg;
    }
    public Set getIgnoresysdefpkg(){
        return ignoreSysDefPkg;
    }
}

/*
 * Mutable bean that carries an app's label, package name and version name through getters and
 * setters. There is no constructor, so each field starts as null until its setter is called.
 */
package com.quick.gamebooster.model;

public class AppInfo {
    private String appLable;
    private String pkgName;
    private String versionName;

    public String getAppLable() {
        return appLable;
    }

    public void setAppLable(String appLable) {
        this.appLable = appLable;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

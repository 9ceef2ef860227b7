/*
 * Plain holder pairing an app's icon, label and package name with a size.
 */
package com.quick.gamebooster.model;

import android.graphics.drawable.Drawable;

public class AppIconInfo {
    public Drawable icon;
    public String label;
    public String packageName;
    public long size;
}

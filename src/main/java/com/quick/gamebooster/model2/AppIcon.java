/*
 * Plain holder that pairs a bitmap icon with its text label, both as public fields.
 */
package com.quick.gamebooster.model2;

import android.graphics.Bitmap;

public class AppIcon {
    public Bitmap icon;
    public String label;
}

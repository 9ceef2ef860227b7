/*
 * Two-value classification of an app as USER or SYSTEM, held by PackageItem.type.
 */
package com.quick.gamebooster.model;

public enum AppType{
    USER, SYSTEM
};

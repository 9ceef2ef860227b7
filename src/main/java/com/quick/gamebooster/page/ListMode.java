/*
 * Two modes of the boost game grid: launching games, and editing to remove them.
 */
package com.quick.gamebooster.page;

public enum ListMode {
    NORMAL,
    EDIT
}

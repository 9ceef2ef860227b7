/*
 * Selects whether media list rows share items or delete them.
 */
package com.quick.gamebooster.adapter;

public enum MediaAction {
    SHARE, DELETE;

    private MediaAction() {
    }
}

/*
 * Same shape as InfoHolder, one AppTrafficItem set by the constructor, but a distinct type.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.AppTrafficItem;

public class InfoHolderB {
    public AppTrafficItem info;

    public InfoHolderB(AppTrafficItem info) {
        this.info = info;
    }
}

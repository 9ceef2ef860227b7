/*
 * Same shape as InfoSetter but a separate type: setInfo stores the item and returns this.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.AppTrafficItem;

public class InfoSetterB {
    public AppTrafficItem info;

    public InfoSetterB setInfo(AppTrafficItem info) {
        this.info = info;
        return this;
    }
}

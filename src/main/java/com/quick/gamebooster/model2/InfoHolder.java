/*
 * Wraps one AppTrafficItem supplied at construction, kept in a public field.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.AppTrafficItem;

public class InfoHolder {
    public AppTrafficItem info;

    public InfoHolder(AppTrafficItem info) {
        this.info = info;
    }
}

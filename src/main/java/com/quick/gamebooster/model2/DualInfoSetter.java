/*
 * Holds two AppTrafficItem references; setInfo replaces both and returns this, so creation and
 * assignment chain in one expression.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.AppTrafficItem;

public class DualInfoSetter {
    public AppTrafficItem first;
    public AppTrafficItem second;

    public DualInfoSetter setInfo(AppTrafficItem first, AppTrafficItem second) {
        this.first = first;
        this.second = second;
        return this;
    }
}

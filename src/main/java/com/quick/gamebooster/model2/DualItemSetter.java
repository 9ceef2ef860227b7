/*
 * Holds two TrafficEntry references; setInfo replaces both and returns this, so creation and
 * assignment chain in one expression.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.TrafficEntry;

public class DualItemSetter {
    public TrafficEntry first;
    public TrafficEntry second;

    public DualItemSetter setInfo(TrafficEntry first, TrafficEntry second) {
        this.first = first;
        this.second = second;
        return this;
    }
}

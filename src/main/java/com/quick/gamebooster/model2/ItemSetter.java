/*
 * Holds one TrafficEntry; setInfo stores it and returns this for chaining.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.TrafficEntry;

public class ItemSetter {
    public TrafficEntry item;

    public ItemSetter setInfo(TrafficEntry item) {
        this.item = item;
        return this;
    }
}

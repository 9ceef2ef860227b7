/*
 * Separate type with the same single TrafficEntry field as ItemHolder.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.TrafficEntry;

public class ItemHolderB {
    public TrafficEntry item;

    public ItemHolderB(TrafficEntry item) {
        this.item = item;
    }
}

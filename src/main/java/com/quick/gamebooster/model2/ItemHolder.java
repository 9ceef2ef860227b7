/*
 * Wraps one TrafficEntry handed to the constructor, kept in a public field.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.TrafficEntry;

public class ItemHolder {
    public TrafficEntry item;

    public ItemHolder(TrafficEntry item) {
        this.item = item;
    }
}

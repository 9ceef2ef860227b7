/*
 * Wraps one TrafficSession reference, set at construction and left publicly mutable.
 */
package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.TrafficSession;

public class AppInfoHolder {
    public TrafficSession info;

    public AppInfoHolder(TrafficSession info) {
        this.info = info;
    }
}

/*
 * Callback interface that hands a TrafficSession to its implementer through updateData.
 */
package com.quick.gamebooster.callback;

import com.quick.gamebooster.model.TrafficSession;

public interface OnDataUpdateListener {
    void updateData(TrafficSession trafficSession);
}

/*
 * Adapts the sampler's listener callback to the manager, passing each TrafficSession it receives
 * straight to SampleManager.postSampleEvent.
 */
package com.quick.gamebooster.traffic;

import com.quick.gamebooster.callback.OnDataUpdateListener;
import com.quick.gamebooster.model.TrafficSession;

class SampleForwarder implements OnDataUpdateListener {
    @Override
    public void updateData(TrafficSession position) {
        manager.postSampleEvent(position);
    }

    final SampleManager manager;

    SampleForwarder(SampleManager manager) {
        this.manager = manager;
    }
}

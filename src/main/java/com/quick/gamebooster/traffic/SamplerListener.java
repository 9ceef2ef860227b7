package com.quick.gamebooster.traffic;

/**
 * Receives a Sample once it is prepared and once it is stopped.
 */
public interface SamplerListener {
    void onPrepared(Sample sample);

    void onStopped(Sample sample);
}

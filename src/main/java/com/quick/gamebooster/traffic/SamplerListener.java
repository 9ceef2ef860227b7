package com.quick.gamebooster.traffic;

/**
 * Receives an encoder once it is prepared and once it is stopped.
 */
public interface SamplerListener {
    void onPrepared(MediaEncoder encoder);

    void onStopped(MediaEncoder encoder);
}

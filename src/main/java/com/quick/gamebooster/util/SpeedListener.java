/*
 * Callbacks for a speed measurement: start, running and final speeds, stop, and connection
 * failure.
 */
package com.quick.gamebooster.util;

public interface SpeedListener {
    public void start();
    public void currentSpeed(long nowSpeed);
    public void finalSpeed(long speed);
    public void stop();

    public void connectFail(long realFinalSpeed);
}

/*
 * Callbacks for the start and the end of a countdown.
 */
package com.quick.gamebooster.view;

public interface CountdownListener {
    public void onCountdownStart();
    public void onCountdownFinish();
}

/*
 * Received and transmitted byte counters, both public and starting at zero.
 */
package com.quick.gamebooster.model2;

public class TrafficCounter {
    public long rxBytes = 0;
    public long txBytes = 0;
}

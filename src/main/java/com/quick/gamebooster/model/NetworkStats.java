/*
 * Mutable accumulator for sent and received traffic: running byte counts, sample lists with a
 * sample count, peaks, totals, an hour range and hourly samples.
 */
package com.quick.gamebooster.model;

import java.util.ArrayList;

public class NetworkStats {
    public long txBytes;
    public long rxBytes;

    public ArrayList txSamples;
    public ArrayList rxSamples;
    public int sampleCount;

    /**
     * The constructor does not create records, so it stays null until something assigns it, unlike
     * the three sample lists.
     */
    public ArrayList records;

    public long peakRx;
    public long peakTx;
    public long txTotal;
    public long rxTotal;

    public int startHour;
    public int endHour;

    public ArrayList hourlySamples;

    public NetworkStats(){
        rxBytes=0;
        txBytes=0;

        txSamples = new ArrayList();
        rxSamples = new ArrayList();
        sampleCount=0;

        hourlySamples = new ArrayList();
    }
}

/*
 * Wraps one quality flag; the constructor overrides the false default and isbHQ reads it back.
 */
package com.quick.gamebooster.model2;

public class HighQualityFlag {
    public boolean highQuality = false;

    public HighQualityFlag(boolean bo) {
        this.highQuality = bo;
    }

    public boolean isbHQ() {
        return highQuality;
    }
}

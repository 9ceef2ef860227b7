package com.quick.gamebooster;

/**
 * Attribute arrays that the custom views pass to obtainStyledAttributes.
 */
public final class Styleables {

    /**
     * PowerBoostProgressBar obtains and recycles it without reading an index, so it names no
     * attribute.
     */
    public static final int[] CircleProgressBar = {};
}

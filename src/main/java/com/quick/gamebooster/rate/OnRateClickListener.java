package com.quick.gamebooster.rate;

/**
 * Has no methods. It only types the listener that RateManager holds.
 */
public interface OnRateClickListener {
}

/*
 * Empty marker type with no state of its own.
 */
package com.quick.gamebooster.model2;

public class BoostStopEvent {
}

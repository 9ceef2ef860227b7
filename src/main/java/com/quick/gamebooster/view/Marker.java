/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.quick.gamebooster.view;

public interface Marker {
}

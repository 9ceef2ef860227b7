/*
 * An event type with no fields, so a posted instance carries no data.
 */
package com.quick.gamebooster.model.event;

public class EmptyEvent {
}

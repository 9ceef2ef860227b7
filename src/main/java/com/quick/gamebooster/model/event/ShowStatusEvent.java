package com.quick.gamebooster.model.event;

/**
 * Shows or hides the floating traffic view as its saved setting says.
 */
public class ShowStatusEvent {
}

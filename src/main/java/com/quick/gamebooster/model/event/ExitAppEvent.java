package com.quick.gamebooster.model.event;

/**
 * Posted when the user leaves the app from the main screen; ends the user action record.
 */
public class ExitAppEvent {
}

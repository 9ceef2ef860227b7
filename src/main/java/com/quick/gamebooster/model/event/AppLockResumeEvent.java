package com.quick.gamebooster.model.event;

/**
 * Starts the app lock's polling of the foreground app again after an AppLockPauseEvent.
 */
public class AppLockResumeEvent {
}

package com.quick.gamebooster.model.event;

/**
 * Stops the app lock's polling of the foreground app until an AppLockResumeEvent.
 */
public class AppLockPauseEvent {
}

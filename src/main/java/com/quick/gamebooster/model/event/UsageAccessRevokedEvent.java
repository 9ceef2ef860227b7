package com.quick.gamebooster.model.event;

/**
 * Posted when the app lock stops polling because usage access was taken away.
 */
public class UsageAccessRevokedEvent {
}

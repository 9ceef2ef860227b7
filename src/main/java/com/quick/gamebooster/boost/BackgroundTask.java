/*
 * An abstract Runnable with no members of its own; subclasses supply run.
 */
package com.quick.gamebooster.boost;

public abstract class BackgroundTask implements Runnable {}

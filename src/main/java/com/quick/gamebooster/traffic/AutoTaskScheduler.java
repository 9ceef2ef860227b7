package com.quick.gamebooster.traffic;

/**
 * Called on the main thread by lionmobiService after auto clean has ended a game in the
 * background. The call passes nothing and expects nothing back, so no task is scheduled from it.
 */
public class AutoTaskScheduler {

    public static void bindWeatherManager() {
    }
}

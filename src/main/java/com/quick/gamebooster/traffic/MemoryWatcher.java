package com.quick.gamebooster.traffic;

/**
 * One of lionmobiService's monitors; the service only releases it when it is destroyed.
 */
public class MemoryWatcher {

    public void unregister() {
    }
}

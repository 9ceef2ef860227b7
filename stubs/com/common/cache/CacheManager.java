// Stand-in for the cache library's manager (com.common.cache.CacheManager). Its only caller
// empties the library's memory cache when the system runs low on memory, and nothing in the app
// puts anything in that cache, so there is nothing to drop.
package com.common.cache;

public final class CacheManager {

    private CacheManager() {
    }

    public static void clearCache() {
    }
}

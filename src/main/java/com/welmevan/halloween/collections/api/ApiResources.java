/*
 * Static hook with no state of its own; release hands off to HttpLoader.clearCache.
 */
package com.welmevan.halloween.collections.api;

/**
 * Frees what the API layer holds when the app's main screen goes away.
 */
public final class ApiResources {

    private ApiResources() {
    }

    /** Drops the cached responses and the loaded data lists. */
    public static void release() {
        HttpLoader.clearCache();
    }
}

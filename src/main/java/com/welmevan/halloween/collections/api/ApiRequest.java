/*
 * Base type for server requests; each subclass supplies the URL, and toString returns the same
 * URL.
 */
package com.welmevan.halloween.collections.api;

public abstract class ApiRequest {
    public abstract String getUrl();

    @Override
    public String toString() {
        return getUrl();
    }
}

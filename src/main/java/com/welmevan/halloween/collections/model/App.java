/*
 * Holds one entry of the more-apps list as Gson parses it; icon is filled from JSON but has no
 * getter.
 */
package com.welmevan.halloween.collections.model;

/**
 * An app of the more-apps list (Gson model): id is its package name, url the store link.
 */
public class App {
    private String id;
    private String name;
    private String icon;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

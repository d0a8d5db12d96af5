/*
 * Read-only holder of an id, a name and a path; nothing in the class sets them, so Gson fills them
 * from the country's JSON.
 */
package com.welmevan.halloween.collections.model;

/**
 * One default ringtone of a country's default data (Gson model); path is relative to the storage.
 */
public class Ring {
    private String id;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}

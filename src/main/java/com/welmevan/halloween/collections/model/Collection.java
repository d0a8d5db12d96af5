/*
 * Carries one ringtone collection read from JSON by Gson, with getters only, so its fields are set
 * by parsing alone.
 */
package com.welmevan.halloween.collections.model;

import com.google.gson.Gson;

/**
 * A ringtone collection (Gson model). hashtag is stored without the leading '#'. toString() is the
 * JSON of the collection, so a List of them prints as a JSON array.
 */
public class Collection {
    private String id;
    private String name;
    private String hashtag;
    private String ntfTitle;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getNtfTitle() {
        return ntfTitle;
    }

    /**
     * A new Gson is built on each call, so printing a list serializes every element again.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

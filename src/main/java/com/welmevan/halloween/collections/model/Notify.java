/*
 * Models a notification entry that Gson reads from JSON, and that callers copy and adjust through
 * chained setters before storing it again as text. Each setter returns this, so calls like new
 * Notify().setId(id).setTime("3h") chain. The copy constructor and toString let a parsed notify be
 * duplicated and then serialized again, and getGsonType gives the type to parse that text back.
 */
package com.welmevan.halloween.collections.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A notification to schedule (Gson model). time holds a timing spec ("3h", "2d", "at9", ...) or a
 * delay in minutes, timeOrigin the spec it came from; countries the country codes it is for.
 * toString() is its JSON, which getGsonType() parses back.
 */
public class Notify {
    private String id;
    private String name;
    private String description;
    private String type;
    private String objectId;
    private String time;
    private String timeOrigin;
    private String countries;

    public Notify() {
    }

    /**
     * Copies all eight fields by reference; they are Strings, which are immutable, so changing a
     * field on the copy leaves the source untouched.
     */
    public Notify(Notify other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.type = other.type;
        this.objectId = other.objectId;
        this.time = other.time;
        this.timeOrigin = other.timeOrigin;
        this.countries = other.countries;
    }

    /** The Gson type of one Notify. */
    public static Type getGsonType() {
        // A plain Class works here because Notify has no type parameters.
        return Notify.class;
    }

    public String getId() {
        return id;
    }

    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getType() {
        return type;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    public String getObjectId() {
        return objectId;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public String getTime() {
        return time;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public String getTimeOrigin() {
        return timeOrigin;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    /**
     * countries has no getter in this class, but Gson still writes it in toString.
     */
    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    /**
     * A new Gson is built on each call; null fields are left out of the JSON.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

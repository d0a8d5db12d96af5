/*
 * Holds one ringtone in two roles: as data built by Gson or by newRingtone and shaped by chained
 * setters, and as the playback state of a row. Gson skips transient fields, so toString() writes
 * only the stored fields and drops the loading, duration and position values. Equality and hashing
 * use only the id, so a download, a favourite and a list row of the same tone count as one in sets
 * and lists. Call setLoading(true) and then setLoading(false) to measure a load.
 */
package com.welmevan.halloween.collections.model;

import com.google.gson.Gson;

/**
 * A ringtone as the API sends it (Gson field names are the JSON keys). The setters return this so
 * calls can be chained. Two ringtones are equal when their ids are. toString() is the JSON that the
 * pref readers parse back, so it carries index, online and file.
 */
public class Ringtone {
    private String id;
    private String name;
    private String url;
    private String count;
    private String file;
    /**
     * Defaults to true; only a call to online(false) marks a local copy.
     */
    private boolean online = true;
    private boolean favorite;
    /**
     * A boxed Integer stays null until setIndex is called; Gson leaves null fields out of its
     * JSON, so unindexed ringtones carry no index key.
     */
    private Integer index;
    // playback state, never stored
    private transient boolean loading;
    private transient int duration;
    private transient int currentPosition;
    /**
     * -1 means no load has been timed; while loading it holds a start stamp, and afterwards it
     * holds a duration.
     */
    private transient long loadingTime = -1;

    public Ringtone() {
    }

    public static Ringtone newRingtone(String id, String name, String url) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = url;
        return ringtone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCount() {
        return count;
    }

    public String getFile() {
        return file;
    }

    public Ringtone setFile(String file) {
        this.file = file;
        return this;
    }

    public boolean isOnline() {
        return online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    public Ringtone favorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * true stamps the start of loading; false after that turns the stamp into the time waited in ms.
     */
    public Ringtone setLoading(boolean loading) {
        if (loading) {
            loadingTime = System.currentTimeMillis();
        } else if (this.loading) {
            // Example: loading starts at 1000 ms and ends at 1350 ms, so loadingTime goes from
            // 1000 to 350.
            loadingTime = System.currentTimeMillis() - loadingTime;
        }
        this.loading = loading;
        return this;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public Ringtone setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public Ringtone setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Ringtone setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ringtone)) return false;
        Ringtone other = (Ringtone) o;
        // Two ringtones with null ids are equal, which matches hashCode returning 0 for both.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A new Gson is made on each call, so the JSON uses Gson's default settings.
        return new Gson().toJson(this);
    }
}

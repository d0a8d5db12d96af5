/*
 * Holds the country, the page id and the default ringtone list that Gson reads for one country.
 */
package com.welmevan.halloween.collections.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The default data of one country (Gson model, element of JsonSetting.serverInfo).
 */
public class Settings {
    private String country;
    private String pageId;
    private List<Ring> ringtones = new ArrayList<>();

    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public String getPageId() {
        return pageId;
    }

    public List<Ring> getRingtones() {
        // Gson can leave the list null when the key is absent or null, so the getter creates it on
        // first use and callers never get null.
        if (ringtones == null) {
            ringtones = new ArrayList<>();
        }
        return ringtones;
    }
}

package com.welmevan.halloween.collections;

import com.welmevan.halloween.collections.prefs.AppPrefs;

public class LoadException extends Exception {
    public LoadException(String message, Throwable t) {
        super("Country: " + AppPrefs.getInstance().getString("setting_country", "OT")
                + " msg: " + message.replace("http://", "") + " :: " + t.getMessage(), t);
    }
}

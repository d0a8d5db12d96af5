/*
 * Models both JSON roots with one class; Gson fills only the key present in the text, so
 * commonInfo stays null when the default-data JSON is parsed.
 */
package com.welmevan.halloween.collections.model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of the config JSON ({"commonInfo": {..}}) and of the default-data JSON ({"serverInfo": [..]}).
 */
public class JsonSetting {
    private CommonInfo commonInfo;
    private List<Settings> serverInfo = new ArrayList<>();

    /**
     * A plain Class is enough because Gson resolves the List element type from the declared field.
     */
    public static Type getType() {
        return JsonSetting.class;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    /**
     * An explicit "serverInfo": null in the JSON overwrites the initializer, so the getter swaps
     * in an empty list to let callers iterate without a null check.
     */
    public List<Settings> getServerInfo() {
        if (serverInfo == null) {
            serverInfo = new ArrayList<>();
        }
        return serverInfo;
    }
}

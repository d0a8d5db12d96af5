/*
 * Holds the client-info response as Gson parses it; every field is a read-only string that stays
 * null when the JSON leaves it out.
 */
package com.welmevan.halloween.collections.model;

import java.lang.reflect.Type;

/**
 * The client-info answer (Gson model): storage hosts, the folders they serve (comma list) and the
 * client's language as ll_CC.
 */
public class OriginStorage {
    private String folderSupport;
    private String storageNCVN;
    private String storageOrigin;
    private String lang;

    /**
     * Returns the plain class, which is enough for Gson's fromJson(String, Type) because the model
     * has no type parameters.
     */
    public static Type getType() {
        return OriginStorage.class;
    }

    public String getFolderSupport() {
        return folderSupport;
    }

    public String getStorageNCVN() {
        return storageNCVN;
    }

    public String getStorageOrigin() {
        return storageOrigin;
    }

    public String getLang() {
        return lang;
    }
}

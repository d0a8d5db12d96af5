/*
 * Wraps API responses whose payload sits under "data"; T is fixed by the Type passed to Gson.
 */
package com.welmevan.halloween.collections.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The API's response envelope {"data": [..]}.
 */
public class ObjectJson<T> {
    private T data;

    public T getData() {
        return data;
    }

    /** The Gson type of ObjectJson&lt;List&lt;elementClass&gt;&gt;. */
    public static Type getType(Class<?> elementClass) {
        // Example: getType(Collection.class) yields ObjectJson<List<Collection>>, so Gson builds
        // Collection objects rather than generic maps, which it would produce from the raw class.
        Type listType = TypeToken.getParameterized(List.class, elementClass).getType();
        return TypeToken.getParameterized(ObjectJson.class, listType).getType();
    }
}

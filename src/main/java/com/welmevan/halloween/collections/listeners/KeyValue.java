/*
 * Pair of a string key and a typed value, both set once in the constructor and read through
 * getters.
 */
package com.welmevan.halloween.collections.listeners;

public class KeyValue<T> {
    private String key;
    private T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}

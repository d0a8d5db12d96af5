package com.welmevan.halloween.collections.listeners;

/**
 * Callback that receives one whole key/value pair. Despite its name, the parameter holds both the
 * key and the value.
 */
public interface KeyValueListener<T> {
    public void onValue(KeyValue<T> key);
}

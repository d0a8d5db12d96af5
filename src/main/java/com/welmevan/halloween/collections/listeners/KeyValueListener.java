package com.welmevan.halloween.collections.listeners;

/**
 * Callback that receives one whole key/value pair.
 */
public interface KeyValueListener<T> {
    public void onValue(KeyValue<T> keyValue);
}

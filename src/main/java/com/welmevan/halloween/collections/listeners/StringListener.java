/*
 * Callback that receives a single string result.
 */
package com.welmevan.halloween.collections.listeners;

public interface StringListener {
    public void onResult(String key);
}

/*
 * Runnable that Monitor.flush starts on a new thread. It passes the current time in whole seconds
 * to m.a, then calls m.b, and logs any exception.
 */
package com.welmevan.halloween.collections.monitor;

import c.e.a.m;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class FlushTask implements Runnable {
    final Monitor monitor;

    FlushTask(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            m.a(System.currentTimeMillis() / 1000);
            m.b();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }
}

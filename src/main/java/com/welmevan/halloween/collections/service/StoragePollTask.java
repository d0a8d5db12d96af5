package com.welmevan.halloween.collections.service;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

/**
 * One periodic tick of the storage poll.
 */
class StoragePollTask implements Runnable {
    final OriginStorageManager manager;

    StoragePollTask(OriginStorageManager manager) {
        this.manager = manager;
    }

    public final void run() {
        try {
            // Ends the chain once the thread is released or a stop is requested.
            if (manager.thread == null || manager.stopRequested) {
                return;
            }
            // Skips the fetch while one is running but still schedules the next tick.
            if (!manager.inProgress) {
                manager.fetchStorage();
            }
            manager.scheduleNext();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }
}

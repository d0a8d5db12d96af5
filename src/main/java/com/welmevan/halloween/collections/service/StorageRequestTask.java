package com.welmevan.halloween.collections.service;

/**
 * A one-shot fetch with none of the checks the poll task makes.
 */
class StorageRequestTask implements Runnable {
    final OriginStorageManager manager;

    StorageRequestTask(OriginStorageManager manager) {
        this.manager = manager;
    }

    public final void run() {
        manager.fetchStorage();
    }
}

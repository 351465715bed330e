package com.fentenia.sdk;

/**
 * Told once BeaconManager.connect has made the manager ready to range and monitor.
 */
public interface ServiceReadyCallback {
    void onServiceReady();
}

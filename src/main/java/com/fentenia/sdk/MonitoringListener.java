package com.fentenia.sdk;

/**
 * Told when a monitored region is entered (its first beacon is seen) and exited (a scan period
 * passes with none of its beacons seen).
 */
public interface MonitoringListener {
    void onEnteredRegion(Region region);

    void onExitedRegion(Region region);
}

package com.fentenia.sdk;

import java.util.List;

/**
 * Told after each scan period which beacons of a ranged region were seen in it (an empty list when
 * none were).
 */
public interface RangingListener {
    void onBeaconsDiscovered(Region region, List<Beacon> beacons);
}

package com.fentenia.sdk;

/**
 * Helpers over ranged beacons.
 */
public final class Utils {
    /** Path-loss exponent of free space; indoors it is higher, so distances come out short. */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private Utils() {
    }

    /**
     * Estimated distance to the beacon in metres from the log-distance path-loss model: the
     * measured power is the RSSI at one metre, and every 10 * n dB below it multiplies the
     * distance by ten. Returns -1 when there is no RSSI.
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / (10.0 * PATH_LOSS_EXPONENT));
    }
}

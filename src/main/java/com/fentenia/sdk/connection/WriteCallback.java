package com.fentenia.sdk.connection;

/**
 * Told whether a characteristic write was confirmed by the beacon.
 */
public interface WriteCallback {
    void onSuccess();

    void onError();
}

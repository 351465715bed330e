/*
 * Defers a call to the connection's readCharacteristics, passing the GATT client given at
 * construction, until the task is run.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGatt;

final class ReadCharacteristicsTask implements Runnable {
    private final BluetoothGatt gatt;
    private BeaconConnection connection;

    ReadCharacteristicsTask(BeaconConnection connection, BluetoothGatt gatt) {
        this.connection = connection;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        connection.readCharacteristics(gatt);
    }
}

/*
 * Job that issues a read of one characteristic on whatever GATT client the connection holds at run
 * time. That client must still be non-null when the job runs.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadJob implements Runnable {
    private final BluetoothGattCharacteristic characteristic;
    private BeaconConnection connection;

    CharacteristicReadJob(BeaconConnection connection, BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        this.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

/*
 * Reads the captured characteristic through the connection's bluetoothGatt field, which is read
 * only when run. The field therefore has to be non-null at that point.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadOperation implements Runnable {
    private final BluetoothGattCharacteristic characteristic;
    private BeaconConnection connection;

    CharacteristicReadOperation(BeaconConnection connection, BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        this.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

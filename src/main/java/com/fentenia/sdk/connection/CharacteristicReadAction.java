/*
 * Runnable that reads the given characteristic through the connection's GATT client. The client is
 * fetched only when run, so it must still be set at that moment.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadAction implements Runnable {
    private final BluetoothGattCharacteristic characteristic;
    private BeaconConnection connection;

    CharacteristicReadAction(BeaconConnection connection, BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        this.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

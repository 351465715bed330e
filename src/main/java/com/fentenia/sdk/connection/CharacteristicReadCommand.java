/*
 * When run, asks the connection's current GATT client to read the stored characteristic. The
 * client is looked up at run time, so it must not have been cleared by then.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadCommand implements Runnable {
    private final BluetoothGattCharacteristic characteristic;
    private BeaconConnection connection;

    CharacteristicReadCommand(BeaconConnection connection, BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        this.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

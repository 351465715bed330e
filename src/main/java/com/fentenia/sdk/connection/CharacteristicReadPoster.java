/*
 * Runnable meant for posting that starts a read of its characteristic on the connection's current
 * GATT client. The client is fetched when it runs, so it must exist then.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadPoster implements Runnable {
    private final BluetoothGattCharacteristic characteristic;
    private BeaconConnection connection;

    CharacteristicReadPoster(BeaconConnection connection, BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        this.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

/*
 * Reads a characteristic on the GATT client captured at construction rather than the one the
 * connection holds when run. Replacing or clearing the connection's client later therefore does
 * not change which client this task uses.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class GattCharacteristicReadTask implements Runnable {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;

    GattCharacteristicReadTask(BeaconConnection connection, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public final void run() {
        gatt.readCharacteristic(characteristic);
    }
}

/*
 * Posted one second after discovery finds the main beacon service, it reads the keep-connect
 * characteristic; that read's result then starts the keep-connect write.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

final class ReadBeaconServiceTask implements Runnable {
    private ConnectionGattCallback callback;

    ReadBeaconServiceTask(ConnectionGattCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        BluetoothGattCharacteristic characteristic = callback.connection.mBeaconService.getKeepConnectCharacteristic();
        callback.connection.bluetoothGatt.readCharacteristic(characteristic);
    }
}

/*
 * Receives the characteristic read and write results that the GATT callback looks up by service
 * UUID and forwards here.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicCallback {
    void onCharacteristicRead(BluetoothGattCharacteristic bluetoothgattcharacteristic);
    void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothgattcharacteristic, int status);
}

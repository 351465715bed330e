package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Holds the beacon service's keep-connect characteristic, which carries the password handshake.
 * Like the name and TX-power characteristics, old beacons confirm a write through the next read's
 * first byte (1 meaning success), new beacons through the write status.
 */
public final class BeaconServiceCharacteristics implements CharacteristicCallback {
    static boolean fenteniaNewBeacon = false;
    private final HashMap characteristics = new HashMap();
    private final HashMap callbacks = new HashMap();

    public final BluetoothGattCharacteristic getCharacteristic(UUID uuid, WriteCallback callback) {
        if (callback != null) {
            callbacks.put(uuid, callback);
        }
        return (BluetoothGattCharacteristic) characteristics.get(uuid);
    }

    public final BluetoothGattCharacteristic getKeepConnectCharacteristic() {
        return (BluetoothGattCharacteristic) characteristics.get(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        characteristics.put(bluetoothgattcharacteristic.getUuid(), bluetoothgattcharacteristic);
        if (!fenteniaNewBeacon) {
            byte[] aByte = bluetoothgattcharacteristic.getValue();
            WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
            if (writecallback != null) {
                if (aByte.length > 0 && aByte[0] == 1) {
                    writecallback.onSuccess();
                } else {
                    writecallback.onError();
                }
            }
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothgattcharacteristic, int status) {
        if (fenteniaNewBeacon) {
            WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
            if (writecallback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writecallback.onSuccess();
                } else {
                    writecallback.onError();
                }
            }
        }
    }

    public final void registerServices(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            BluetoothGattService bluetoothgattservice = (BluetoothGattService) iterator.next();
            if (FenteniaUuid.FENTENIA_BEACON_SERVICE.equals(bluetoothgattservice.getUuid()) && bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR) != null) {
                characteristics.put(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR, bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR));
            }
        }
    }
}

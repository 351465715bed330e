/*
 * Keeps the beacon name characteristics and the pending write callbacks, both keyed by UUID.
 * registerServices takes the name characteristics from discovered services, reads forwarded by the
 * GATT callback replace the stored copies, and each write callback registered through
 * getCharacteristic is removed and fired when a result arrives. The static fenteniaNewBeacon flag
 * decides how a write is confirmed and which characteristic getName decodes. On older beacons a
 * read-back whose first byte is 1 confirms the write; on newer ones the GATT status does.
 */
package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BeaconNameCharacteristics implements CharacteristicCallback {
    /**
     * Static and shared by every instance; it starts false, and the GATT callback sets it true
     * when discovery finds the beacon state service.
     */
    static boolean fenteniaNewBeacon = false;
    private final HashMap characteristics = new HashMap();
    private final HashMap callbacks = new HashMap();

    /**
     * Copies the bytes before the first zero, or the whole array if there is none, and decodes
     * them with the platform charset; for example {65, 66, 0, 67} yields "AB".
     */
    private static String readNullTerminatedString(byte[] bytes) {
        int i = 0;
        while (i < bytes.length && bytes[i] != 0) {
            i++;
        }
        byte[] bytes1 = new byte[i];
        for (int j = 0; j != i; j++) {
            bytes1[j] = bytes[j];
        }
        return new String(bytes1);
    }

    /**
     * A non-null callback replaces any pending one for the same UUID; the result is null if
     * nothing is stored under that UUID.
     */
    public final BluetoothGattCharacteristic getCharacteristic(UUID uuid, WriteCallback callback) {
        if (callback != null) {
            callbacks.put(uuid, callback);
        }
        return (BluetoothGattCharacteristic)characteristics.get(uuid);
    }

    public final Collection getCharacteristics() {
        ArrayList arrayList = new ArrayList(characteristics.values());
        arrayList.removeAll(Collections.singleton(null));
        return arrayList;
    }

    @Override
    public final void onCharacteristicRead(BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        characteristics.put(bluetoothgattcharacteristic.getUuid(), bluetoothgattcharacteristic);
        if (!fenteniaNewBeacon) {
            byte[] aByte = bluetoothgattcharacteristic.getValue();
            // Removing the callback means each one fires at most once.
            WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
            if (writecallback != null) {
                if (aByte[0] == 1) {
                    writecallback.onSuccess();
                } else {
                    writecallback.onError();
                }
            }
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothgattcharacteristic, int status) {
        // New beacons confirm through the write status instead.
        if (fenteniaNewBeacon) {
            WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writecallback.onSuccess();
            } else {
                writecallback.onError();
            }
        }
    }

    public final void registerServices(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            BluetoothGattService bluetoothgattservice = (BluetoothGattService) iterator.next();
            // Each name characteristic is stored only when this service actually offers it.
            if (FenteniaUuid.BEACON_NAME.equals(bluetoothgattservice.getUuid())) {
                if (bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_NAME_CHAR) != null) {
                    characteristics.put(FenteniaUuid.BEACON_NAME_CHAR, bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_NAME_CHAR));
                }
                if (bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_NEW_NAME_CHAR) != null) {
                    characteristics.put(FenteniaUuid.BEACON_NEW_NAME_CHAR, bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_NEW_NAME_CHAR));
                }
            }
        }

    }

    /**
     * Returns null until the characteristic for the current beacon kind has been stored.
     */
    public final String getName() {
        String s = null;
        if (fenteniaNewBeacon) {
            if (characteristics.containsKey(FenteniaUuid.BEACON_NEW_NAME_CHAR)) {
                s = readNullTerminatedString(((BluetoothGattCharacteristic) characteristics.get(FenteniaUuid.BEACON_NEW_NAME_CHAR)).getValue());
            }
        } else if (characteristics.containsKey(FenteniaUuid.BEACON_NAME_CHAR)) {
            s = readNullTerminatedString(((BluetoothGattCharacteristic) characteristics.get(FenteniaUuid.BEACON_NAME_CHAR)).getValue());
        }
        return s;
    }
}

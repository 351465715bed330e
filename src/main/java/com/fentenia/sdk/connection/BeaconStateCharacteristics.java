/*
 * Tracks the beacon state characteristic and the pending write callbacks by UUID. registerServices
 * stores the state characteristic from the state service, and forwarded reads replace the stored
 * copy. Each write result removes the callback registered through getCharacteristic and settles it
 * by GATT status. getState reports the first value byte as unsigned on newer beacons and a fixed 1
 * on older ones.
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

public final class BeaconStateCharacteristics implements CharacteristicCallback {
    /**
     * Shared static flag; while it is false, getState ignores the stored characteristic.
     */
    static boolean fenteniaNewBeacon = false;
    private final HashMap characteristics = new HashMap();
    private final HashMap callbacks = new HashMap();

    /**
     * A non-null callback replaces any pending one for the same UUID.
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
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothgattcharacteristic, int status) {
        WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
        if (status == BluetoothGatt.GATT_SUCCESS) {
            writecallback.onSuccess();
        } else {
            writecallback.onError();
        }
    }

    public final void registerServices(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            BluetoothGattService bluetoothgattservice = (BluetoothGattService) iterator.next();
            // Both the state service UUID and the state characteristic must be present before
            // anything is stored.
            if (FenteniaUuid.BEACON_STATE_SERVICE.equals(bluetoothgattservice.getUuid()) && bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_STATE_CHAR) != null) {
                characteristics.put(FenteniaUuid.BEACON_STATE_CHAR, bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_STATE_CHAR));
            }
        }

    }

    public final Integer getState() {
        Integer integer = null;
        if (fenteniaNewBeacon) {
            if (characteristics.containsKey(FenteniaUuid.BEACON_STATE_CHAR)) {
                // Masking with 0xff makes the byte unsigned, so a stored byte of -1 reads as 255.
                integer = Integer.valueOf(((BluetoothGattCharacteristic) characteristics.get(FenteniaUuid.BEACON_STATE_CHAR)).getValue()[0] & 0xff);
            }
        } else {
            // Older beacons report 1 without consulting any characteristic.
            integer = Integer.valueOf(1);
        }
        return integer;
    }
}

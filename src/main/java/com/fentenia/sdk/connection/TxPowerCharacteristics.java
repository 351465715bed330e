/*
 * Tracks the transmit-power characteristic and the pending write callbacks by UUID, in the same
 * way as the other characteristic holders. registerServices stores the characteristic from the
 * power service, the GATT callback forwards reads and writes here, and each callback registered
 * through getCharacteristic is removed and fired once. The static fenteniaNewBeacon flag decides
 * how writes are confirmed. On older beacons a read-back whose first byte is 1 confirms the write;
 * on newer ones the GATT status does. The flag also selects the table that getTxPower uses to map
 * the stored level byte.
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

public final class TxPowerCharacteristics implements CharacteristicCallback {
    /**
     * Static, so one detection result governs every instance.
     */
    static boolean fenteniaNewBeacon = false;
    private final HashMap characteristics = new HashMap();
    private final HashMap callbacks = new HashMap();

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
        // On older beacons success is judged from the read-back value, not from the write status.
        if (!fenteniaNewBeacon) {
            byte[] aByte = bluetoothgattcharacteristic.getValue();
            WriteCallback writecallback = (WriteCallback) callbacks.remove(bluetoothgattcharacteristic.getUuid());
            if (writecallback != null) {
                // For example, a read-back of {1, ...} calls onSuccess and {0, ...} calls onError.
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
        // New beacons confirm by GATT status.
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
            if (FenteniaUuid.BEACON_TX_POWER_SERVICE.equals(bluetoothgattservice.getUuid()) && bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_TX_POWER_CHAR) != null) {
                characteristics.put(FenteniaUuid.BEACON_TX_POWER_CHAR, bluetoothgattservice.getCharacteristic(FenteniaUuid.BEACON_TX_POWER_CHAR));
            }
        }

    }

    /**
     * Returns null if the characteristic was never stored; otherwise the first value byte, taken
     * as unsigned, is mapped through the table for the current beacon kind.
     */
    public final Integer getTxPower() {
        Integer integer = null;
        int i;
        if (characteristics.containsKey(FenteniaUuid.BEACON_TX_POWER_CHAR)) {
            // The mask turns a byte of -1 into 255, which then falls to the default case.
            i = 255 & ((BluetoothGattCharacteristic) characteristics.get(FenteniaUuid.BEACON_TX_POWER_CHAR)).getValue()[0];
        } else {
            return integer;
        }
        if (fenteniaNewBeacon) {
            // Levels 1 to 9 map to 4, 0, -4, -8, -12, -16, -20, -30 and -40, so level 5 gives -12.
            // Any other level, including 0 and 255, gives 4, the same as level 1.
            switch (i) {
                default:
                    integer = Integer.valueOf(4);
                    break;
                case 1:
                    integer = Integer.valueOf(4);
                    break;
                case 2:
                    integer = Integer.valueOf(0);
                    break;
                case 3:
                    integer = Integer.valueOf(-4);
                    break;
                case 4:
                    integer = Integer.valueOf(-8);
                    break;
                case 5:
                    integer = Integer.valueOf(-12);
                    break;
                case 6:
                    integer = Integer.valueOf(-16);
                    break;
                case 7:
                    integer = Integer.valueOf(-20);
                    break;
                case 8:
                    integer = Integer.valueOf(-30);
                    break;
                case 9:
                    integer = Integer.valueOf(-40);
                    break;
            }
        } else {
            // Levels 0, 1 and 2 give 0, -6 and -23; any other level gives 0, the same as level 0.
            switch (i) {
                default:
                    integer = Integer.valueOf(0);
                    break;
                case 0:
                    integer = Integer.valueOf(0);
                    break;
                case 1:
                    integer = Integer.valueOf(-6);
                    break;
                case 2:
                    integer = Integer.valueOf(-23);
                    break;
            }
        }
        return integer;
    }
}

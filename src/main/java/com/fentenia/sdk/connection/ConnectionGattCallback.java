package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.fentenia.sdk.utils.L;

import java.util.concurrent.TimeUnit;

/**
 * Routes Android GATT events into BeaconConnection: service discovery, the keep-connect password
 * handshake, and chained characteristic reads.
 */
final class ConnectionGattCallback extends BluetoothGattCallback {
    BeaconConnection connection;

    ConnectionGattCallback(BeaconConnection connection) {
        this.connection = connection;
    }

    /**
     * Callback indicating when GATT client has connected/disconnected to/from a remote
     * GATT server.
     *
     * @param gatt     GATT client
     * @param status   Status of the connect or disconnect operation.
     * @param newState Returns the new connection state. Can be one of {@link
     *                 BluetoothProfile#STATE_DISCONNECTED} or {@link BluetoothProfile#STATE_CONNECTED}
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // A disconnect before didReadCharacteristics is set counts as an authentication failure;
        // after it, as a plain disconnect. Other states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The boolean from discoverServices() is only logged; the discovery result arrives in
            // onServicesDiscovered.
            L.d((new StringBuilder("Connected to GATT server, discovering services: ")).append(gatt.discoverServices()).toString());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !connection.didReadCharacteristics) {
            L.w("Disconnected from GATT server");
            connection.notifyAuthenticationError();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            L.w("Disconnected from GATT server");
            connection.notifyDisconnected();
        }
    }

    /**
     * Callback invoked when the list of remote services, characteristics and descriptors
     * for the remote device have been updated, ie new services have been discovered.
     *
     * @param gatt   GATT client invoked {@link BluetoothGatt#discoverServices}
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the remote device
     *               has been explored successfully.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            L.v("Services discovered");
            // Services are handed over before the loop below sets the fenteniaNewBeacon flags.
            connection.processDiscoveredServices(gatt.getServices());
            for(BluetoothGattService service : gatt.getServices()){
                // These flags are static, so every connection and characteristics object in the
                // process shares them.
                if(FenteniaUuid.BEACON_STATE_SERVICE.equals(service.getUuid()) ) {  //判断是否为新版本的Beacon
                    connection.mCurrentIsFenteniaNewBeacon = true;
                    BeaconNameCharacteristics.fenteniaNewBeacon = true;
                    TxPowerCharacteristics.fenteniaNewBeacon = true;
                    BeaconServiceCharacteristics.fenteniaNewBeacon = true;
                    BeaconStateCharacteristics.fenteniaNewBeacon = true;
                    ConfigCharacteristics.fenteniaNewBeacon = true;
                }else if(FenteniaUuid.FENTENIA_BEACON_SERVICE.equals(service.getUuid())){
                    // The keep-connect characteristic is read one second later; that read result
                    // starts the password handshake in onCharacteristicRead.
                    connection.handler.postDelayed(new ReadBeaconServiceTask(this), TimeUnit.SECONDS.toMillis(1));
                }
            }
        } else {
            L.w((new StringBuilder("Could not discover services, status: ")).append(status).toString());
            // A failed discovery is reported as an authentication error, not as a disconnect.
            connection.notifyAuthenticationError();
        }
    }

    /**
     * Callback indicating the result of a characteristic write operation.
     *
     * @param gatt           GATT client the characteristic is associated with
     * @param characteristic Characteristic that has been written to the associated remote device.
     * @param status         The result of the write operation {@link BluetoothGatt#GATT_SUCCESS}
     *                       if the operation succeeds.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The owning service's callback gets the write result first; a write to the keep-connect
        // characteristic then completes authentication.
        CharacteristicCallback characteristiccallback = (CharacteristicCallback) connection.uuidToService.get(characteristic.getService().getUuid());
        if (characteristiccallback != null) {
            characteristiccallback.onCharacteristicWrite(characteristic, status);
        }
        if(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR.equals(characteristic.getUuid())){
            connection.onAuthenticationCompleted(gatt);
        }
    }

    /**
     * Callback reporting the result of a characteristic read operation.
     *
     * @param gatt           GATT client invoked {@link BluetoothGatt#readCharacteristic}
     * @param characteristic Characteristic that was read from the associated remote device.
     * @param status         {@link BluetoothGatt#GATT_SUCCESS} if the read operation
     *                       was completed successfully.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR.equals(characteristic.getUuid())){
                // A 3-byte keep-connect value sets mStartWritePass; any other length clears it.
                if(characteristic.getValue().length == 3){
                    connection.mStartWritePass = true;
                }else{
                    connection.mStartWritePass = false;
                }
                // Until the password write succeeds, each keep-connect read schedules another
                // keep-connect write one second later.
                if(!connection.mPassWordWriteSuccess){
                    connection.handler.postDelayed(new KeepConnectTask(this),
                            TimeUnit.SECONDS.toMillis(1));
                }
            }
            CharacteristicCallback characteristiccallback = (CharacteristicCallback) connection.uuidToService.get(characteristic.getService().getUuid());
            if (characteristiccallback != null) {
                characteristiccallback.onCharacteristicRead(characteristic);
            }
            // Reads chain: each successful read asks for the next one, but only once the password
            // write has succeeded.
            if (connection.mPassWordWriteSuccess) {
                connection.readCharacteristics(gatt);
            }
        } else {
            L.w("Failed to read characteristic");
            // A failed read drops every queued read in toFetch before reporting the error.
            connection.toFetch.clear();
            connection.notifyAuthenticationError();
        }
    }
}

package com.fentenia.sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentenia.sdk.utils.L;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A GATT connection to one beacon. authenticate() connects; ConnectionGattCallback then discovers
 * the services, reads the keep-connect characteristic and writes to it once a second until the
 * beacon confirms (the password when the beacon asks for it with a 3-byte value), after which the
 * name, state and TX-power characteristics are read one after another. All of it must finish
 * within the authentication timeout, or the connection is closed.
 */
public final class BeaconConnection {
    private static final long AUTHENTICATION_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /** Written to the keep-connect characteristic when the beacon does not ask for the password. */
    private static final byte[] KEEP_CONNECT_VALUE = {1};

    private final Context context;
    private final BluetoothDevice device;
    private final byte[] password;
    private final Runnable authenticationTimeout = new AuthenticationTimeoutTask(this);
    private ConnectionGattCallback gattCallback;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The characteristics holder of each service, by service UUID. */
    final HashMap uuidToService = new HashMap();
    /** The characteristics still to read once authenticated. */
    final LinkedList toFetch = new LinkedList();
    final BeaconServiceCharacteristics mBeaconService = new BeaconServiceCharacteristics();
    private final BeaconNameCharacteristics beaconName = new BeaconNameCharacteristics();
    private final BeaconStateCharacteristics beaconState = new BeaconStateCharacteristics();
    private final TxPowerCharacteristics txPower = new TxPowerCharacteristics();
    BluetoothGatt bluetoothGatt;
    boolean didReadCharacteristics;
    boolean mCurrentIsFenteniaNewBeacon;
    boolean mPassWordWriteSuccess;
    boolean mStartWritePass;

    public BeaconConnection(Context context, BluetoothDevice device, String password) {
        this.context = context;
        this.device = device;
        this.password = password.getBytes(StandardCharsets.UTF_8);
    }

    public void authenticate() {
        didReadCharacteristics = false;
        mPassWordWriteSuccess = false;
        mStartWritePass = false;
        handler.postDelayed(authenticationTimeout, AUTHENTICATION_TIMEOUT_MILLIS);
        gattCallback = new ConnectionGattCallback(this);
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        closeGatt();
    }

    /** Registers each known service's characteristics and queues the ones to read. */
    void processDiscoveredServices(List services) {
        uuidToService.clear();
        toFetch.clear();
        mBeaconService.registerServices(services);
        beaconName.registerServices(services);
        beaconState.registerServices(services);
        txPower.registerServices(services);
        uuidToService.put(FenteniaUuid.FENTENIA_BEACON_SERVICE, mBeaconService);
        uuidToService.put(FenteniaUuid.BEACON_NAME, beaconName);
        uuidToService.put(FenteniaUuid.BEACON_STATE_SERVICE, beaconState);
        uuidToService.put(FenteniaUuid.BEACON_TX_POWER_SERVICE, txPower);
        toFetch.addAll(beaconName.getCharacteristics());
        toFetch.addAll(beaconState.getCharacteristics());
        toFetch.addAll(txPower.getCharacteristics());
    }

    /** Writes the password, or the plain keep-connect value, to the keep-connect characteristic. */
    void BeaconKeepConnect(WriteCallback callback) {
        if (bluetoothGatt == null || mPassWordWriteSuccess) {
            return;
        }
        BluetoothGattCharacteristic characteristic = mBeaconService.getCharacteristic(FenteniaUuid.BEACON_KEEP_CONNECT_CHAR, callback);
        characteristic.setValue(mStartWritePass ? password : KEEP_CONNECT_VALUE);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Follows a write to the keep-connect characteristic: once confirmed, the queued reads start;
     * otherwise the keep-connect characteristic is read again a second later, which brings the
     * next attempt (and, on old beacons, the confirmation).
     */
    void onAuthenticationCompleted(BluetoothGatt gatt) {
        if (mPassWordWriteSuccess) {
            L.d("Authenticated with " + device.getAddress());
            handler.post(new ReadCharacteristicsTask(this, gatt));
        } else {
            handler.postDelayed(new ReadBeaconServiceTask(gattCallback), TimeUnit.SECONDS.toMillis(1));
        }
    }

    /** Reads the next queued characteristic; with none left the connection is ready. */
    void readCharacteristics(BluetoothGatt gatt) {
        if (toFetch.isEmpty()) {
            if (!didReadCharacteristics) {
                didReadCharacteristics = true;
                handler.removeCallbacks(authenticationTimeout);
                L.d("Connected to " + device.getAddress() + ": name " + beaconName.getName()
                        + ", state " + beaconState.getState());
            }
            return;
        }
        handler.post(new GattCharacteristicReadTask(this, gatt, (BluetoothGattCharacteristic) toFetch.poll()));
    }

    void notifyAuthenticationError() {
        L.w("Could not authenticate with " + device.getAddress());
        handler.removeCallbacksAndMessages(null);
        closeGatt();
    }

    void notifyDisconnected() {
        L.d("Disconnected from " + device.getAddress());
        handler.removeCallbacksAndMessages(null);
        closeGatt();
    }

    private void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }
}

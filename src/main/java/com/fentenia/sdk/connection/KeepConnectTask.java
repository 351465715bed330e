/*
 * Posted after the keep-connect characteristic is read; it starts the connection's keep-connect
 * write and passes a PasswordWriteCallback.
 */
package com.fentenia.sdk.connection;

final class KeepConnectTask implements Runnable {
    ConnectionGattCallback gattCallback;

    KeepConnectTask(ConnectionGattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    @Override
    public final void run() {
        gattCallback.connection.BeaconKeepConnect(new PasswordWriteCallback(this));
    }
}

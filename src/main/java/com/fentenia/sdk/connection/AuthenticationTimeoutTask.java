/*
 * Handles an authentication timeout: if the connection has not yet read its characteristics, it
 * disconnects and closes the GATT client, clears the reference and reports an authentication
 * error.
 */
package com.fentenia.sdk.connection;

import com.fentenia.sdk.utils.L;

final class AuthenticationTimeoutTask implements Runnable {
    private BeaconConnection connection;

    AuthenticationTimeoutTask(BeaconConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        L.v("Timeout while authenticating");

        // Once the characteristics have been read, a late timeout does nothing.
        if (!connection.didReadCharacteristics) {
            if (this.connection.bluetoothGatt != null) {
                this.connection.bluetoothGatt.disconnect();
                this.connection.bluetoothGatt.close();
                this.connection.bluetoothGatt = null;
            }

            connection.notifyAuthenticationError();
        }
    }
}

/*
 * Sets the connection's password-success flag on success; with the flag set, later successful
 * characteristic reads go on to readCharacteristics.
 */
package com.fentenia.sdk.connection;

final class PasswordWriteCallback implements WriteCallback {
    private KeepConnectTask keepConnectTask;

    PasswordWriteCallback(KeepConnectTask keepConnectTask) {
        this.keepConnectTask = keepConnectTask;
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onSuccess() {
        keepConnectTask.gattCallback.connection.mPassWordWriteSuccess = true;
    }
}

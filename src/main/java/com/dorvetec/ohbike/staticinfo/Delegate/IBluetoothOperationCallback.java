/*
 * A one-method callback that hands back a protocol id and an integer code.
 */
package com.dorvetec.ohbike.staticinfo.Delegate;

public interface IBluetoothOperationCallback {
    void OnBlueToothOperationCallback(int protocolId, int code);
}

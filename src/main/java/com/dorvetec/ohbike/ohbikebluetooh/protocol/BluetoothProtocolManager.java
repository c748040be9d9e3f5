/*
 * Builds each lock command as one frame and writes it through the characteristic set by initData;
 * until initData runs, writes are dropped. GET_TOKEN is the only request sent without a token; the
 * others append the token they are given.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.ohbikebluetooh.staticinfo.BluetoothProtocolIdList;
import com.dorvetec.ohbike.util.SystemUtils;

/**
 * Writes the lock's requests: 16-byte frames (command id in bytes 0-1, then the request's data),
 * encrypted with the lock's key, on the write characteristic.
 */
public class BluetoothProtocolManager {
    private BluetoothGattCharacteristic writeCharacteristic;

    public void initData(BluetoothGattCharacteristic characteristic) {
        writeCharacteristic = characteristic;
    }

    public void getToken(BluetoothGatt gatt) {
        write(gatt, BluetoothProtocolIdList.GET_TOKEN, new byte[0], null);
    }

    public void getPower(BluetoothGatt gatt, byte[] token) {
        write(gatt, BluetoothProtocolIdList.GET_POWER, new byte[0], token);
    }

    public void getLockStatus(BluetoothGatt gatt, byte[] token) {
        write(gatt, BluetoothProtocolIdList.GET_LOCK_STATUS, new byte[0], token);
    }

    public void openBLELock(BluetoothGatt gatt, byte[] token, byte[] password) {
        write(gatt, BluetoothProtocolIdList.OPEN_LOCK, password, token);
    }

    private void write(BluetoothGatt gatt, int commandId, byte[] data, byte[] token) {
        if (gatt == null || writeCharacteristic == null) {
            return;
        }
        // Bytes 0-1 hold the command id big-endian, byte 2 the data length, then the data, then
        // the token, with zeros after. For example, OPEN_LOCK with a 6-byte password and a 4-byte
        // token fills bytes 3-8 with the password and 9-12 with the token, leaving 13-15 zero.
        byte[] frame = new byte[16];
        frame[0] = (byte) (commandId >> 8);
        frame[1] = (byte) commandId;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        if (token != null) {
            System.arraycopy(token, 0, frame, 3 + data.length, token.length);
        }
        writeCharacteristic.setValue(SystemUtils.Encrypt(frame, GameData.bluetoothLocalData.bleKey.getBytes()));
        gatt.writeCharacteristic(writeCharacteristic);
    }
}

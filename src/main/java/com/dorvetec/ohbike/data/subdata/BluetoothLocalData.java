package com.dorvetec.ohbike.data.subdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lock the page names: its address, its AES key, its unlock password and the token of the
 * current session.
 */
public class BluetoothLocalData {
    public String deviceMacAddress = "";
    public String bleKey = "";
    public String blePwd = "";
    public byte[] token = new byte[4];

    /**
     * Reads {"mac":"AA:BB:CC:DD:EE:FF","key":"16 characters","pwd":"6 characters"}.
     */
    public void parseLockDetailFromData(String lockData) throws JSONException {
        JSONObject lock = new JSONObject(lockData);
        deviceMacAddress = lock.getString("mac");
        bleKey = lock.getString("key");
        blePwd = lock.getString("pwd");
    }

    /** Keeps the token of a decrypted token reply (bytes 3 to 6). */
    public void parseTokenFromData(byte[] frame) {
        token = new byte[4];
        System.arraycopy(frame, 3, token, 0, 4);
    }
}

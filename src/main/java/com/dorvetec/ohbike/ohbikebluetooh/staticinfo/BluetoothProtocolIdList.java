package com.dorvetec.ohbike.ohbikebluetooh.staticinfo;

/**
 * Command ids of the lock protocol: bytes 0 and 1 of a decrypted frame, big-endian. Each
 * request's id is one below its reply's.
 */
public class BluetoothProtocolIdList {
    public static final int GET_TOKEN = 0x0601;
    public static final int GET_POWER = 0x0201;
    public static final int OPEN_LOCK = 0x0501;
    public static final int GET_LOCK_STATUS = 0x050E;

    public static int sGetReplyIdFromData(byte[] data) {
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }
}

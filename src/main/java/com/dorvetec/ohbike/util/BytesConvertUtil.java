/*
 * Formats bytes as colon-separated upper-case hex pairs; an empty array gives an empty string.
 */
package com.dorvetec.ohbike.util;

public class BytesConvertUtil {
    /** Six bytes as a Bluetooth address, e.g. "AA:BB:CC:DD:EE:FF". */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // The 0xFF mask keeps negative bytes at two digits, e.g. byte -1 prints FF.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}

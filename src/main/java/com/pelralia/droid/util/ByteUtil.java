package com.pelralia.droid.util;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /** Hex digits of each byte separated by spaces, for logs: "a5 01 ff". */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(ByteBufUtil.bytesToHex(new byte[] { b }));
        }
        return sb.toString();
    }
}

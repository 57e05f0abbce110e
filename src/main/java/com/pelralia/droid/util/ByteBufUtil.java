package com.pelralia.droid.util;

/**
 * Conversions between numbers, bytes and hex text.
 */
public class ByteBufUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Two lower-case hex digits per byte, no separator. */
    public static String bytesToHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            chars[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /** The reverse of bytesToHex; an odd last digit is ignored. */
    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /** The four bytes of value, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }
}

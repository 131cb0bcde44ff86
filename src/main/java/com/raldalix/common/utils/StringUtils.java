package com.raldalix.common.utils;

/**
 * String helpers.
 */
public class StringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int n = 0; n < bytes.length; n++) {
            out[n * 2] = HEX[(bytes[n] >> 4) & 0x0f];
            out[n * 2 + 1] = HEX[bytes[n] & 0x0f];
        }
        return new String(out);
    }
}

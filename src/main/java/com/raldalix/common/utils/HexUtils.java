package com.raldalix.common.utils;

/**
 * Second name of StringUtils.bytesToHex.
 */
public class HexUtils {
    public static String bytesToHex(byte[] bytes) {
        return StringUtils.bytesToHex(bytes);
    }
}

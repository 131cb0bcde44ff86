package com.raldalix.common.utils;

/**
 * Second name of Md5Utils.digest.
 */
public class CryptoUtils {
    public static byte[] md5(String s) {
        return Md5Utils.digest(s);
    }
}

package com.raldalix.common.utils;

/**
 * Only its class object is used, as the lock that SpUtils.getInstance() creates its instance
 * under.
 */
public class CrashUtils {
    private CrashUtils() {
    }
}

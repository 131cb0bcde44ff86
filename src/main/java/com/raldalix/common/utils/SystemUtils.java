package com.raldalix.common.utils;

import android.os.Build;

/**
 * SDK level of the running system.
 */
public class SystemUtils {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return getSdkInt();
    }
}

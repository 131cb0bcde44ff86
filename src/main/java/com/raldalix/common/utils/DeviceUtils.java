package com.raldalix.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device facts reported to the server.
 */
public class DeviceUtils {

    /**
     * The Android release, e.g. "9".
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}

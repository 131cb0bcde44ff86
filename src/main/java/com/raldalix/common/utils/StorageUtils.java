package com.raldalix.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * App directories on external storage. Every getter creates its directory if needed and returns
 * the absolute path without a trailing "/", so callers append "/name".
 */
public class StorageUtils {

    private static final String APP_DIR = "HoneyBot";

    /**
     * The app's folder on external storage. getRootPath and getRootDir name the same directory.
     */
    public static String getRootDir() {
        return ensure(new File(Environment.getExternalStorageDirectory(), APP_DIR));
    }

    public static String getRootPath() {
        return getRootDir();
    }

    /**
     * Recorded and voice-changed chat voice files.
     */
    public static String getVoiceDir() {
        return ensure(new File(getRootDir(), "voice"));
    }

    /**
     * Files here count as the app's cache: the options screen sums their sizes.
     */
    public static String getCacheDir() {
        return ensure(new File(getRootDir(), "cache"));
    }

    private static String ensure(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

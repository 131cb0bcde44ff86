package com.raldalix.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Creates the parent directories and the file when missing. True when the file exists
     * afterwards.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            ExceptionLogger.log(e, "FileUtils");
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Null for a null or empty path.
     */
    public static File getFileByPath(String path) {
        return StringUtils.isEmpty(path) ? null : new File(path);
    }

    public static File getFile(String path) {
        return getFileByPath(path);
    }

    /**
     * The extension without the dot ("apk"), or "" when the name has none.
     */
    public static String getFileExtension(File file) {
        if (file == null) return null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Hex MD5 of the file, in upper case when upperCase is set; null when it cannot be read.
     */
    public static String getFileMd5(File file, boolean upperCase) {
        String md5 = Md5Utils.getFileMd5(file);
        return (md5 != null && upperCase) ? md5.toUpperCase(Locale.US) : md5;
    }

    /**
     * Length in bytes, 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        File file = getFileByPath(path);
        return (file != null && file.isFile()) ? file.length() : 0L;
    }

    /**
     * Every file under dir, subdirectories included; null when dir is not a directory.
     */
    public static List<File> listFiles(String dir) {
        File root = getFileByPath(dir);
        if (root == null || !root.isDirectory()) return null;
        List<File> result = new ArrayList<>();
        collect(root, result);
        return result;
    }

    private static void collect(File dir, List<File> result) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, result);
            else result.add(child);
        }
    }
}

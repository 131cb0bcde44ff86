package com.raldalix.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of strings (UTF-8) and files.
 */
public class Md5Utils {

    /**
     * The raw 16-byte digest of the UTF-8 bytes of s.
     */
    public static byte[] digest(String s) {
        return newDigest().digest(s.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) return null;
        MessageDigest md = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return StringUtils.bytesToHex(md.digest());
        } catch (IOException e) {
            ExceptionLogger.log(e, "Md5Utils");
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

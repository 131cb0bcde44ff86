/*
 * Checks that the app's two MD5-to-hex paths and the file checksum all give the same lowercase hex
 * for the input "abc", the bytes passed in for both the string and the file.
 */
package com.raldalix.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class Md5HexTest {

    @Test
    public void md5HexOfKnownInput() throws Exception {
        // WebApi's form and RequestBuilder's form of the same check value
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.bytesToHex(Md5Utils.digest("abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexUtils.bytesToHex(CryptoUtils.md5("abc")));
        // the APK check of FuncUtils.installApk
        File file = File.createTempFile("md5", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        // The file holds the same three UTF-8 bytes, so its digest must equal the string's.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMd5(file));
    }
}

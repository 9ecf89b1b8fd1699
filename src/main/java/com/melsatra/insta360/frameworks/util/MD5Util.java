/*
 * Hashes a string's UTF-8 bytes, or a file read in 8 KB chunks, and turns the 16-byte digest into
 * 32 lower-case hex characters through a lookup table.
 */
package com.melsatra.insta360.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string or of a file's bytes.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5String(String s) {
        MessageDigest digest = newDigest();
        digest.update(s.getBytes(Charset.forName("UTF-8")));
        return toHex(digest.digest());
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file. Try-with-resources closes the stream even when
            // reading fails, and the IOException reaches the caller.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this only turns a checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xf undoes sign extension: byte 0xa5 is -91, >> 4 gives -6, and -6 & 0xf is
            // 10, so "a5" comes out high nibble first.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}

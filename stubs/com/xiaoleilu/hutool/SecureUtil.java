package com.xiaoleilu.hutool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for hutool 2.x's root-package SecureUtil (that line is not served): MD5 digests. */
public class SecureUtil {

    /** The MD5 of the string's bytes in the given charset, as 32 lower-case hex digits. */
    public static String md5(String source, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(charset));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

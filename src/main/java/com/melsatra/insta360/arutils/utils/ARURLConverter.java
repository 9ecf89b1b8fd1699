/*
 * Builds the encoded url one code point at a time; a null url returns null.
 */
package com.melsatra.insta360.arutils.utils;

import java.io.UnsupportedEncodingException;

/**
 * Makes a url safe to request: spaces, control and non-ASCII characters become %XX of their UTF-8
 * bytes; the url's own separators and existing escapes stay.
 */
public class ARURLConverter {

    public static String getURLEncoderString(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            // Steps by code point so both halves of a surrogate pair are encoded together as one
            // UTF-8 sequence.
            for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
                char c = url.charAt(i);
                // Only printable ASCII passes: a space gives %20 and é gives %C3%A9, while '%'
                // itself passes, so existing escapes stay.
                if (c > ' ' && c < 0x7f) {
                    builder.append(c);
                } else {
                    for (byte b : new String(Character.toChars(url.codePointAt(i))).getBytes("UTF-8")) {
                        builder.append(String.format("%%%02X", b & 0xff));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return builder.toString();
    }
}

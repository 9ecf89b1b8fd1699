/*
 * Holds one shared static string, which is non-final and thus reassignable.
 */
package com.melsatra.insta360.message.utils;

public class Constants {
    public static String ACCID_PREFIX = "user_";

}

package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for the Sina Weibo SDK 4.x (not served). */
public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

package com.umeng.socialize;

/** Stand-in for the Umeng share SDK 6.0 (never on a registry): the QQ app id and key. */
public class PlatformConfig {
    static String sQQAppId;

    /**
     * The app key is dropped in this stub, while Umeng's PlatformConfig keeps both the QQ app id
     * and key.
     */
    public static void setQQZone(String appId, String appKey) {
        sQQAppId = appId;
    }
}

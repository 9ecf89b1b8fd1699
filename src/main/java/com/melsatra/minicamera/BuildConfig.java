package com.melsatra.minicamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.melsatra.minicamera";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 0;
    public static final String VERSION_NAME = "release";

    public static final boolean FAKE_DEVICE = false;
}

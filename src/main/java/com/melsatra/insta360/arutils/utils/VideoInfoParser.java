/*
 * Holds a native parser instance: the static block loads its libraries once at class
 * initialization, and the constructor passes the path to native init, whose return value is
 * discarded.
 */
package com.melsatra.insta360.arutils.utils;

public class VideoInfoParser {
    private long mNativeInstance;
    static {
        System.loadLibrary("apeg");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("yuv");
        System.loadLibrary("opencv_java3");
    }

    public VideoInfoParser(String path) {
        init(path);
    }

    private native int init(String path);
    public native void release();
    public native int screenShotAt(long posMs, String outputPath);
}

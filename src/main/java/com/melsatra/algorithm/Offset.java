/*
 * Loads the native blending libraries and forwards an offset string to native code, returning
 * whatever string it produces.
 */
package com.melsatra.algorithm;

public class Offset {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("apeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("arblender");
    }

    public static String normal2One120fps(String offset) {
        return nativeNormal2One120fps(offset);
    }

    public static native String nativeNormal2One120fps(String offset);

}

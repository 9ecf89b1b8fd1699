/*
 * The library is loaded once, when the class is first used, so the native method can be called.
 */
package com.melsatra.nativeutils;

/**
 * GL helpers of libnative_utils.
 */
public class NativeGlUtils {
    static {
        System.loadLibrary("native_utils");
    }

    /**
     * Handle of the EGL context current on the calling thread, 0 when none is.
     */
    public static native long getCurrentEglContextNativeHandle();
}

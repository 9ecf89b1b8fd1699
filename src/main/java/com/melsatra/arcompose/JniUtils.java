/*
 * Static native helpers; the static block loads the native libraries before either method can run.
 */
package com.melsatra.arcompose;

import android.view.Surface;

/**
 * Native helpers of libarcompose: the handle of the EGL context current on this thread, and the
 * buffer size of a Surface's window.
 */
public class JniUtils {
    static {
        NativeLibsLoader.load();
    }

    public static native long getCurrentEglContextNativeHandle();

    public static native void setSurfaceBufferSize(Surface surface, int width, int height);
}

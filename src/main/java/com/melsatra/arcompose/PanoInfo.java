/*
 * Deprecated static wrapper that writes panorama info into an image file through native code. It
 * throws RuntimeException when the native libraries are unavailable and IOException for any
 * nonzero native result.
 */
package com.melsatra.arcompose;

import java.io.IOException;

@Deprecated
public class PanoInfo {

    static {
        NativeLibsLoader.load();
    }

    @Deprecated
    public static void writeImagePanoramaInfo(String filePath) throws IOException {
        if(!ARCompose.isAvailable()) throw new RuntimeException("arcompose native libs load not success, " +
                                                                "writeImagePanoramaInfo not support");
        int retv = nativeWriteImagePanoramaInfo(filePath);
        if (retv != 0) throw new IOException("write panorama info result: " + retv);
    }

    private static native int nativeWriteImagePanoramaInfo(String mediaImagePath);

}

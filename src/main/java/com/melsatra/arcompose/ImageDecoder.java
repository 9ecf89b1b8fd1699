/*
 * Static wrapper over one native call. Native code fills a fresh RawImg, and the Java side turns a
 * nonzero status or a missing pixel array into an exception.
 */
package com.melsatra.arcompose;

/**
 * Decodes one encoded frame (such as an H.264 IDR) to RGBA pixels in libarcompose. A target
 * width or height of 0 keeps the frame's own size.
 */
public class ImageDecoder {
    static {
        NativeLibsLoader.load();
    }

    public static class RawImg {
        public byte[] data;
        public int width;
        public int height;
    }

    /**
     * Never returns null. The width and height come from the native fill, and flags pass through
     * unchanged.
     */
    public static RawImg decode(byte[] data, int offset, int size, String codec, int targetWidth, int targetHeight, int flags) {
        RawImg img = new RawImg();
        int retv = nativeDecode(data, offset, size, codec, targetWidth, targetHeight, flags, img);
        if (retv != 0 || img.data == null) {
            throw new RuntimeException("decode " + codec + " frame failed: " + retv);
        }
        return img;
    }

    private static native int nativeDecode(byte[] data, int offset, int size, String codec, int targetWidth, int targetHeight, int flags, RawImg out);
}

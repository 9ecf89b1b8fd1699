/*
 * Integer codes for pixel layouts and for file or stream formats. The two groups reuse numbers: 1
 * is both YUV420P and JPEG. A value is only meaningful when you know which group it belongs to.
 */
package com.melsatra.arcompose;

public class MediaTypeDef {

    // {pixel format
    public static final int PIXFMT_YUV420P = 1;
    public static final int PIXFMT_YUV422P = 2;
    public static final int PIXFMT_YUV444P = 3;
    public static final int PIXFMT_YUVJ420P = 4;
    public static final int PIXFMT_YUVJ422P = 5;
    public static final int PIXFMT_YUVJ444P = 6;

    /**
     * The RGB codes start at 10, leaving a gap after the YUV codes.
     */
    public static final int PIXFMT_RGBA = 10;
    public static final int PIXFMT_RGB24 = 11;
    // pixel format}

    // {file format
    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_MP4 = 3;
    public static final int FORMAT_H264_ANENXB = 4;
    // file format}

}

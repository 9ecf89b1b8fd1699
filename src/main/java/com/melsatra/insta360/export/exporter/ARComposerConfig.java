/*
 * Output type codes for AR composition, plus static helpers that send Component:Key=Value option
 * strings to an ARCompose. One helper sets up a video transcode, the other a single JPEG
 * thumbnail. Neither helper clears options that were set earlier.
 */
package com.melsatra.insta360.export.exporter;

import com.melsatra.arcompose.ARCompose;

import java.util.Locale;

public class ARComposerConfig {

    public static final int TYPE_THUMBNAIL_STITCH = 100;            //拼接缩略图
    public static final int TYPE_THUMBNAIL_LITTLESTAR = 101;        //小行星效果缩略图
    public static final int TYPE_COMPOSER = 102;                    //拼接视频
    /**
     * This has the same value (102) as TYPE_COMPOSER, so a switch cannot list both constants.
     */
    public static final int TYPE_VIDEO_STITCH = 102;                //拼接视频
    public static final int TYPE_THUMBNAIL_MAGICBALL = 103;         //微缩地球效果缩略图
    public static final int TYPE_VIDEO_LITTLESTAR = 104;            //小行星效果视频
    public static final int TYPE_VIDEO_MAGICBALL = 105;             //微缩地球效果视频
    public static final int TYPE_THUMBNAIL_FISHEYE = 106;           //鱼眼透视效果缩略图
    public static final int TYPE_VIDEO_FISHEYE = 107;               //鱼眼透视效果视频
    public static final int TYPE_IMAGE_CYLINDE_PERSPECTIVE = 108;    //柱面透视效果图片
    public static final int TYPE_IMAGE_PLANAR_PERSPECTIVE = 109;        //平面透视效果图片
    public static final int TYPE_IMAGE_SPHERICAL_PERSPECTIVE = 110;     //球面透视效果图片


    /**
     * True only for 102, 104, 105 and 107. All thumbnails and the perspective images 108 to 110
     * return false.
     */
    public static boolean isVideoType(int type) {
        return type == TYPE_VIDEO_LITTLESTAR || type == TYPE_VIDEO_MAGICBALL
            || type == TYPE_VIDEO_FISHEYE || type == TYPE_COMPOSER;
    }

    /**
     * Only 100 and 102 count as planar. The planar perspective image (109) returns false.
     */
    public static boolean isPlanarType(int type) {
        return type == TYPE_THUMBNAIL_STITCH || type == TYPE_COMPOSER;
    }

    /***
     * 设置拼接视频编码参数
     *
     * @param mComposer 合成器
     * @param height  编码后垂直分辨率
     * @param bitrate  编码后视频码率
     * @param isHardwareEncoder 是否启用硬编码
     * @param isHardwareDecoder 是否启动硬解码
     * @param isNeedHeaderFooter 是否输出fragmented mp4
     */
    public static void setupProcessCommonVideoOptions(ARCompose mComposer, int height, int bitrate,
        boolean isHardwareEncoder, boolean isHardwareDecoder, boolean isNeedHeaderFooter) {

        /** 设置输出的方式 */
        if (!isNeedHeaderFooter) {
            // mp4
            mComposer.setOption("FFMuxer:OutputFormat=mp4");
        } else {
            // fmp4
            mComposer.setOption("FFMuxer:OutputFormat=fragmented_mp4");
        }
        // The codec is H.264 whichever container was chosen. Locale.US keeps the digits ASCII, so
        // height 1920 becomes "ARCompose:TargetHeight=1920". The hardware flags are inverted: true
        // writes Disable...=0.
        mComposer.setOption("FFEncoder:VideoCodec=h264");
        /** 目标高度 */
        mComposer.setOption(String.format(Locale.US,"ARCompose:TargetHeight=%d",height));
        /** 码率 */
        mComposer.setOption(String.format(Locale.US,"FFEncoder:VideoBitrate=%d",bitrate));
        /**启用硬件编码*/
        mComposer.setOption("ARCompose:DisableHardwareEncoder=" + (isHardwareEncoder ? 0 : 1));
        /** 启用硬件解码 */
        mComposer.setOption("ARCompose:DisableHardwareDecoder=" + (!isHardwareDecoder ? 1 : 0));
    }

    /***
     * 设置缩略图参数
     *
     * @param mComposer 合成器
     * @param height  缩略图高度
     */
    public static void setupGenerateCommonThumbnailOptions(ARCompose mComposer, int height) {
        // The image2 muxer with the MJPEG codec at a fixed 5000000 bitrate produces a JPEG. Only
        // the height comes from the caller.
        mComposer.setOption("ARCompose:GenerateThumbnail=1");
        mComposer.setOption("FFMuxer:OutputFormat=image2");
        mComposer.setOption("FFEncoder:VideoCodec=mjpeg");
        mComposer.setOption("FFEncoder:VideoBitrate=5000000");
        /** 目标高度 */
        mComposer.setOption(String.format(Locale.US,"ARCompose:TargetHeight=%d",height));
    }
}

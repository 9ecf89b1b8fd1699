/*
 * Wraps native image routines for JPEG compression, panorama tagging, reading basic image info and
 * reading or writing exif and xmp metadata. Each public static method hands its arguments straight
 * to a private native method, and the native libraries load the first time the class is used.
 * readImageMeta fills fresh maps and hands them to the caller's ImageMeta only on success.
 * ExifDataTool turns a GpsData into exif GPS strings inside a caller's exif map, which
 * writeImageMeta can then store.
 */
package com.melsatra.arcompose;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

/**
 * 图片辅助处理工具类
 */
public class ImageUtils {

    /**
     * A value that can be passed as projectionType to the four-argument writePanoInfo.
     */
    public static final String PROJECTION_TYPE_EQUIRECTANGULAR = "equirectangular";

    static {
        // Runs once, when the class is first used, so the native libraries are loaded before any
        // native method below is called.
        NativeLibsLoader.load();
    }

    public static int compressToJpeg(ByteBuffer pixelBuf, int width, int height, int stride, String path) {
        return nativeCompressToJpeg(pixelBuf, width, height, stride, path);
    }

    /**
     * 为 JPEG 全景照片添加拼接信息
     *
     * @param imagePath 图片路径
     * @return 0 表示成功
     */
    @Deprecated
    public static int writePanoInfo(String imagePath) {
        // Takes no software or projection strings and calls its own native entry point, separate
        // from the one the four-argument overload uses.
        return nativeWritePanoInfo(imagePath);
    }

    /**
     * 为 JPEG 全景照片添加拼接信息
     *
     * @param imagePath 图片路径
     * @param stitchSoftware 拼接软件字符串
     * @param captureSoftware 拍摄软件字符串
     * @param projectionType 投影类型
     * @return 0 表示成功
     */
    public static int writePanoInfo(String imagePath, String stitchSoftware, String captureSoftware, String projectionType) {
        return nativeWritePanoInfo2(imagePath, stitchSoftware, captureSoftware, projectionType);
    }

    public static boolean isPanoramaImage(String imagePath) {
        return nativeIsPanoramaImage(imagePath);
    }

    public static int readImageInfo(String path, Info info) {
        return nativeReadImageInfo(path, info);
    }

    /**
     * 提取图片的 exif, xmp
     *
     * @param path
     * @param imageMeta
     * @return 0 表示成功
     */
    public static int readImageMeta(String path, ImageMeta imageMeta) {
        // New maps are filled here so that a failed read leaves imageMeta's existing maps
        // untouched; they are assigned only when the native call returns 0.
        HashMap<String, String> exif = new HashMap<>();
        HashMap<String, String> xmp = new HashMap<>();
        int retv = nativeReadImageMeta(path, exif, xmp);
        if (retv == 0) {
            imageMeta.exif = exif;
            imageMeta.xmp = xmp;
        }
        return retv;
    }

    /**
     * 为图片写入 exif, xmp
     *
     * @param path
     * @param imageMeta
     * @return 0 表示成功
     */
    public static int writeImageMeta(String path, ImageMeta imageMeta) {
        // Passes imageMeta's own maps to native code as they are; a fresh ImageMeta holds two
        // empty maps.
        return nativeWriteImageMeta(path, imageMeta.exif, imageMeta.xmp);
    }

    private native static int nativeCompressToJpeg(ByteBuffer pixelBuf, int width, int height, int stride, String path);

    private native static int nativeWritePanoInfo(String imagePath);

    private native static int nativeWritePanoInfo2(String imagePath, String stitchSoftware, String captureSoftware, String projectionType);

    private native static boolean nativeIsPanoramaImage(String imagePath);

    private native static int nativeReadImageInfo(String path, ImageUtils.Info info);

    private native static int nativeReadImageMeta(String path, HashMap<String, String> exif, HashMap<String, String> xmp);

    private native static int nativeWriteImageMeta(String path, HashMap<String, String> exif, HashMap<String, String> xmp);

    public static class Info {
        public boolean isLocalFile;
        public int pixFmt;
        public int width;
        public int height;
        public int format;
    }

    public static class ImageMeta {
        public HashMap<String, String> exif;
        public HashMap<String, String> xmp;

        public ImageMeta() {
            exif = new HashMap<>();
            xmp = new HashMap<>();
        }
    }

    public static class ExifDataTool {
        /**
         * 设置 exif GPS 信息
         */
        public static void writeGps(HashMap<String, String> exif, GpsData gpsData) {
            // A fixed value that is written as is, whatever the input.
            exif.put("Exif.GPSInfo.GPSProcessingMethod", "65 83 67 73 73 0 0 0 72 89 66 82 73 68 45 70 73 88");
            exif.put("Exif.GPSInfo.GPSVersionID", "2 2 0 0");
            exif.put("Exif.GPSInfo.GPSLatitude", doubleToDegreeMinuteSecond(gpsData.latitude));
            exif.put("Exif.GPSInfo.GPSLongitude", doubleToDegreeMinuteSecond(gpsData.longitude));
            exif.put("Exif.GPSInfo.GPSAltitude", altitudeString(gpsData.altitude));
            exif.put("Exif.GPSInfo.GPSAltitudeRef", altitudeRefString(gpsData.altitude));
            exif.put("Exif.GPSInfo.GPSLatitudeRef", latitudeRefString(gpsData.latitude));
            exif.put("Exif.GPSInfo.GPSLongitudeRef", longitudeRefString(gpsData.longitude));
        }

        private static String latitudeRefString(double latitude) {
            return latitude >= 0 ? "N" : "S";
        }

        private static String longitudeRefString(double longitude) {
            return longitude >= 0 ? "E" : "W";
        }

        private static String altitudeRefString(double altitude) {
            // Values below zero give "1"; zero and positive values give "0".
            return altitude < 0 ? "1" : "0";
        }

        /**
         * 将十进制度数（取绝对值）转为 exif 度分秒有理数字符串，秒以 1/100 为单位。
         */
        private static String doubleToDegreeMinuteSecond(double latitude) {
            // The sign is dropped here because the N/S or E/W Ref key records it.
            if (latitude < 0) {
                latitude = -latitude;
            }
            // Example: 12.375 gives degree 12; 0.375*60 = 22.5 gives minute 22; 0.5*60*100 = 3000,
            // so the result is "12/1 22/1 3000/100". Each floor cuts off the fraction instead of
            // rounding it.
            int degree = (int) Math.floor(latitude);
            latitude = (latitude -degree) * 60;
            int minute = (int) Math.floor(latitude);
            int second_mul_100 = (int) Math.floor((latitude - minute) * 60 * 100);
            // Locale.US keeps the digits and format the same whatever the device's default locale
            // is.
            return String.format(Locale.US,"%d/1 %d/1 %d/100", degree, minute, second_mul_100);
        }

        private static String altitudeString(double altitude) {
            // Rounds to whole centimetres, so 12.5 becomes 1250 and gives "1250/100".
            int m_mul_100 = (int) Math.round(altitude * 100);
            return String.format(Locale.US,"%d/100", m_mul_100);
        }
    }

    /**
     * The fields are package-private and set only through the constructor; ExifDataTool reads
     * them.
     */
    public static class GpsData {
        double latitude;
        double longitude;
        double altitude;

        public GpsData(double latitude, double longitude, double altitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }
    }
}

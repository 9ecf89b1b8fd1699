/*
 * Reads and writes GPS and date EXIF tags on image files through android.media.ExifInterface. One
 * method copies GPS tags from one file to another, two set a capture date with or without GPS
 * coordinates, and one dumps selected tags as text. Private helpers format dates, times and
 * coordinates in colon-separated EXIF text. Errors are printed and swallowed, so callers get no
 * signal of failure.
 */
package com.melsatra.insta360.arutils.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifTools {

    /**
     * Copies up to six GPS tags from the source to the destination, skipping any that are missing
     * or empty in the source so the destination's values stay. It then stamps the GPS date and
     * time with the current moment, not the source's, and saves. Any Throwable, such as a missing
     * file, is printed and ignored.
     */
    public static void copyExifFromOtherFile(String srcFilePath,String dstFilePath) {
        try {
            // 读取exif
            ExifInterface exifInterface = new ExifInterface(srcFilePath);
            String strLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String strLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String strLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String strLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String strAltitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            String strAltitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);

            // 写入exif
            exifInterface = new ExifInterface(dstFilePath);
            if (!TextUtils.isEmpty(strLatitude)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, strLatitude);
            }
            if (!TextUtils.isEmpty(strLatitudeRef)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, strLatitudeRef);
            }
            if (!TextUtils.isEmpty(strLongitude)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, strLongitude);
            }
            if (!TextUtils.isEmpty(strLongitudeRef)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, strLongitudeRef);
            }
            if (!TextUtils.isEmpty(strAltitude)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, strAltitude);
            }
            if (!TextUtils.isEmpty(strAltitudeRef)) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, strAltitudeRef);
            }
            // save exif current datetime
            exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, formatGpsDate());
            exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, formatGpsTime());
            // Writes the changed tags back into the destination file; nothing is saved if an
            // earlier step threw.
            exifInterface.saveAttributes();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * @param filePath  文件路径
     * @param latitude  纬度
     * @param longitude  经度
     * @param altitude  高度
     * @param dataTime  data time
     */
    public static void saveExifInfoToFile(String filePath, double latitude, double longitude, double altitude, long dataTime) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // GPS tags are written only when the file has no latitude yet, so existing coordinates
            // are kept; TAG_DATETIME is overwritten in every case.
            if (TextUtils.isEmpty(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))) {
                // save gps
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, formatGpsCoordinate(latitude));
                // The references come from the sign alone, and exactly 0.0 counts as S here and as
                // W for longitude; the coordinates themselves are written without sign.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, (latitude > 0.0d) ? "N" : "S");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, formatGpsCoordinate(longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, (longitude > 0.0d) ? "E" : "W");
                // Altitude is written as a single rational in hundredths of a metre, so 12.5 becomes
                // "1250/100".
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(altitude) * 100) + "/100");
                // In EXIF, altitude reference 0 means above sea level and 1 below; an altitude of
                // exactly 0 is written as 1.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, (altitude > 0.0d) ? "0" : "1");
                // save exif current datetime
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, formatGpsDate());
                exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, formatGpsTime());
            }
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, formatDateTime(dataTime));// set data time
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Overwrites only TAG_DATETIME with dataTime, formatted in the default time zone, and leaves
     * the GPS tags alone.
     */
    public static void saveExifInfoToFile(String filePath, long dataTime) {
        try {
            // save exif current datetime
            ExifInterface exifInterface = new ExifInterface(filePath);
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, formatDateTime(dataTime));// set data time
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取exif
     *
     * @param filePath filePath
     */
    public static String getExifInfoFromFile(String filePath) {
        ExifInterface exifInterface = null;
        StringBuilder builder = new StringBuilder();
        try {
            exifInterface = new ExifInterface(filePath);
            // get gps
            String strLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String strLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String strLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String strLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String strAltitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            String strAltitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            // get date
            String strGpsDate = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String strGpsTime = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            String strDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // get info
            builder.append("strLatitude :" + strLatitude + "  \n");
            builder.append("strLatitudeRef :" + strLatitudeRef + "  \n");
            builder.append("strLongitude :" + strLongitude + "  \n");
            builder.append("strLongitudeRef :" + strLongitudeRef + "  \n");
            builder.append("strAltitude :" + strAltitude + "  \n");
            builder.append("strAltitudeRef :" + strAltitudeRef + "  \n");
            builder.append("strGpsDate :" + strGpsDate + "  \n");
            builder.append("strGpsTime :" + strGpsTime + "  \n");
            builder.append("strDateTime :" + strDateTime + "  ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened nothing has been appended and the empty string is returned;
        // an absent tag shows as null in its line.
        return builder.toString();
    }


    /**
     * 格式化日期
     *
     * @return String
     */
    private static String formatDateTime(long dateTime) {
        // Formats milliseconds since the epoch in the device's default time zone and locale, using
        // 24-hour hours.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date currentDate = new Date(dateTime);
        long currentTimeMillis = System.currentTimeMillis();
        return format.format(currentDate);
    }

    /**
     * 格式化GpsDate
     *
     * @return String
     */
    private static String formatGpsDate() {
        // The GPS date and time come from the current clock in the default time zone, not from any
        // timestamp the caller supplies.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
        Date currentDate = new Date(); //  当前日期

        return format.format(currentDate);
    }

    /**
     * 格式化  GpsTime
     *
     * @return String
     */
    private static String formatGpsTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date currentDate = new Date(); //  当前日期

        return format.format(currentDate);
    }

    /**
     * 格式化经纬度 [ 500/1,600/1,500/1 ]
     *
     * @return String
     */
    private static String formatGpsCoordinate(double coordinate) {
        // Builds degrees, minutes and seconds as three whole-number rationals, truncating each
        // part. Example 22.5: degrees 22, then the fraction 0.5 gives 30 minutes and 0 seconds, so
        // "22/1,30/1,0/1". For -22.5 the remainder is -0.5 and the minutes of -30 are flipped to
        // 30, giving the same text; the hemisphere comes only from the ref tags.
        String strCoordinate = "";
        /// 1.获取 度   600.500504  -->   600
        int du = (int) Math.abs(coordinate);
        strCoordinate += String.valueOf(du) + "/1";
        /// 2.获取 分    0.500504 * 60   -->  30.03024
        double percent = (coordinate % 1);
        double fen_percent = percent * 60;

        /// 3.分  30.03024   --->  30
        int fen = (int) fen_percent;
        if (fen < 0) {
            fen = -1 * fen;
        }
        strCoordinate += (",");
        strCoordinate += (String.valueOf(fen) + ("/1"));
        double miao_percent = fen_percent % 1;

        double miao = miao_percent * 60;
        // Seconds are cut to a whole number, so any fraction of a second is dropped.
        int miaoInt = (int) miao;
        if (miaoInt < 0) {
            miaoInt = -1 * miaoInt;
        }
        strCoordinate += (",");
        strCoordinate += (String.valueOf(miaoInt) + ("/1"));

        return strCoordinate;
    }
}

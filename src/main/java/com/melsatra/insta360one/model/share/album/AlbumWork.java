/*
 * Builds the record sent when an AirWork is uploaded to an album, copying type, size, duration and
 * GPS from the work alongside caller-supplied identifier, md5 and storage values.
 */
package com.melsatra.insta360one.model.share.album;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.GpsInfo;

/**
 * Album 上传的 work
 */
public class AlbumWork {

    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";

    private static String[] TYPE_ARRAY = {TYPE_PHOTO, TYPE_VIDEO};

    public String type;
    public String description;
    public String identifier;
    public String md5;
    public String device_type;
    public String device_serial;
    public long size;
    public int rotate_x;
    public int rotate_y;
    public int duration; // 视频时长
    public GpsInfo gps;
    public String storage;
    /**
     * Compares with the constant on the left, so a null type gives false rather than throwing.
     */
    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isPhoto() {
        return TYPE_PHOTO.equals(type);
    }

    /**
     * 拼成上传的这种形式
     */
    public static AlbumWork buildForUpload(String identifier, String md5, String storageStatus, AirWork work) {
        // Any work that is not a photo is recorded as video, and only then is duration set, cast
        // to int; rotate_x, rotate_y and description are left at their defaults.
        AlbumWork albumWork = new AlbumWork();
        if (work.isPhoto()) {
            albumWork.type = TYPE_PHOTO;
        } else {
            albumWork.type = TYPE_VIDEO;
            albumWork.duration = (int) work.getDuration();
        }
        albumWork.md5 = md5;
        albumWork.identifier = identifier;
        albumWork.device_type = "one";
        albumWork.device_serial = "";
        albumWork.storage = storageStatus;
        albumWork.size = work.getSize();
        Gps netGps = work.getGps();
        GpsInfo gps = null;
        // A work without GPS leaves gps null; otherwise the values go to GpsInfo in altitude,
        // longitude, latitude order.
        if (netGps != null) {
            gps = new GpsInfo(netGps.getAltitude(), netGps.getLongitude(), netGps.getLatitude());
        }
        albumWork.gps = gps;
        return albumWork;
    }

}

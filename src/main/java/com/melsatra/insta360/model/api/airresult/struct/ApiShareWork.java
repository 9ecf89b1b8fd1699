/*
 * Describes one media item attached to a shared post and serializes it to a fastjson object. The
 * four TYPE_ constants give the type strings for panoramic and normal photos and videos, and the
 * type decides whether duration is written. The remaining fields are written on every call,
 * including null strings, except description, which is left out when null or empty. gps is put as
 * the GpsInfo object itself, not through GpsInfo.toJson as ApiSharePost does for share_gps.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.manager.model.GpsInfo;

public class ApiShareWork {
    /**
     * Only the two video constants make toJson include duration; the two photo constants leave it
     * out.
     */
    public static final String TYPE_PANORAMA_VIDEO = "video";
    public static final String TYPE_PANORAMA_PHOTO = "photo";
    public static final String TYPE_NORMAL_VIDEO = "video2d";
    public static final String TYPE_NORMAL_PHOTO = "photo2d";

    public String type;
    public String identifier;
    public String md5;
    public String device_type;
    public String device_serial;
    public GpsInfo gps;
    public String storage;
    public long capture_time;
    public long size;
    public int duration;
    public int rotate_x;
    public int rotate_y;
    public String description;

    public static JSONObject toJson(ApiShareWork shareWork) {
        JSONObject jsonObject = null;
        if (shareWork != null) {
            jsonObject = new JSONObject();
            jsonObject.put("type", shareWork.type);
            jsonObject.put("identifier", shareWork.identifier);
            jsonObject.put("md5", shareWork.md5);
            jsonObject.put("device_type", shareWork.device_type);
            jsonObject.put("device_serial", shareWork.device_serial);
            // The GpsInfo object is stored as it is, so turning it into JSON is left to fastjson
            // when the whole object is later serialized.
            jsonObject.put("gps", shareWork.gps);
            jsonObject.put("storage", shareWork.storage);
            jsonObject.put("capture_time", shareWork.capture_time);
            jsonObject.put("size", shareWork.size);
            // duration is only sent for video items
            if (shareWork.type.equals(TYPE_NORMAL_VIDEO) || shareWork.type.equals(TYPE_PANORAMA_VIDEO)) {
                jsonObject.put("duration", shareWork.duration);
            }
            jsonObject.put("rotate_x", shareWork.rotate_x);
            jsonObject.put("rotate_y", shareWork.rotate_y);
            // Example: a description of "" or null produces no "description" key, while "sunset"
            // is written.
            if (shareWork.description != null && !shareWork.description.equals("")) {
                jsonObject.put("description", shareWork.description);
            }
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ApiShareWork{" +
                "type='" + type + '\'' +
                ", identifier='" + identifier + '\'' +
                ", md5='" + md5 + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_serial='" + device_serial + '\'' +
                ", gps=" + gps +
                ", storage='" + storage + '\'' +
                ", capture_time=" + capture_time +
                ", size=" + size +
                ", duration=" + duration +
                ", rotate_x=" + rotate_x +
                ", rotate_y=" + rotate_y +
                ", description='" + description + '\'' +
                '}';
    }
}

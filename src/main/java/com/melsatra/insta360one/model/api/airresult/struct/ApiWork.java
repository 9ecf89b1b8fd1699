/*
 * Builds a work record from a fastjson object by copying each present key into the public field of
 * the same name. The nested urls and app_urls objects are handed to ApiUrls.getApiUrls and
 * AppUrls.getAppUrls. A field whose key is absent keeps its Java default (null or 0), so a caller
 * cannot tell a missing number from a real zero. toString joins the values for logging.
 */
package com.melsatra.insta360one.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * 作品的描述信息
 */
public class ApiWork {
    public ApiUrls urls;
    public int transcode_state;
    public String storage;
    public long size;
    public int rotate_y;
    public int rotate_x;
    public String firework_param;
    public String title_en;
    public String source_device_serial;
    public String title;
    public String id;
    public int uid;
    public long capture_time;
    public String type;
    public String source_device_type;
    public long create_time;

    public AppUrls app_urls;
    public String resolution;

    /**
     * Private, so code outside this class can create instances only through getApiWork.
     */
    private ApiWork() {

    }

    /**
     * Returns null when given null. Otherwise it returns a new ApiWork filled from whichever keys
     * are present, so an empty object yields an instance with every field at its default.
     */
    public static ApiWork getApiWork(JSONObject apiWorkJobj) {
        ApiWork ret = null;

        if (apiWorkJobj != null) {
            ret = new ApiWork();

            // urls is not stored as raw JSON; it is converted by the ApiUrls factory.
            if (apiWorkJobj.containsKey("urls")) {
                JSONObject urlsJobj = apiWorkJobj.getJSONObject("urls");
                ret.urls = ApiUrls.getApiUrls(urlsJobj);
            }

            // Each scalar is copied only when its key exists. For example, a payload without
            // transcode_state leaves the field at 0.
            if (apiWorkJobj.containsKey("transcode_state")) {
                ret.transcode_state = apiWorkJobj.getInteger("transcode_state");
            }

            if (apiWorkJobj.containsKey("storage")) {
                ret.storage = apiWorkJobj.getString("storage");
            }

            if (apiWorkJobj.containsKey("size")) {
                // Read through getLong, so a size above Integer.MAX_VALUE
                // is kept as its full value here.
                ret.size = apiWorkJobj.getLong("size");
            }

            if (apiWorkJobj.containsKey("rotate_y")) {
                ret.rotate_y = apiWorkJobj.getInteger("rotate_y");
            }

            if (apiWorkJobj.containsKey("rotate_x")) {
                ret.rotate_x = apiWorkJobj.getInteger("rotate_x");
            }

            if (apiWorkJobj.containsKey("firework_param")) {
                ret.firework_param = apiWorkJobj.getString("firework_param");
            }

            if (apiWorkJobj.containsKey("title_en")) {
                ret.title_en = apiWorkJobj.getString("title_en");
            }

            if (apiWorkJobj.containsKey("source_device_serial")) {
                ret.source_device_serial = apiWorkJobj.getString("source_device_serial");
            }

            if (apiWorkJobj.containsKey("title")) {
                ret.title = apiWorkJobj.getString("title");
            }

            if (apiWorkJobj.containsKey("id")) {
                ret.id = apiWorkJobj.getString("id");
            }

            if (apiWorkJobj.containsKey("uid")) {
                ret.uid = apiWorkJobj.getInteger("uid");
            }

            if (apiWorkJobj.containsKey("type")) {
                ret.type = apiWorkJobj.getString("type");
            }

            if (apiWorkJobj.containsKey("source_device_type")) {
                ret.source_device_type = apiWorkJobj.getString("source_device_type");
            }


            // create_time is read as a long, in the same way as size.
            if (apiWorkJobj.containsKey("create_time")) {
                ret.create_time = apiWorkJobj.getLong("create_time");
            }


            // The app_urls object goes to AppUrls.getAppUrls, which returns null when the nested
            // value is null, so app_urls can be null even when the key is present.
            if (apiWorkJobj.containsKey("app_urls")) {
                JSONObject appUrlsJobj = apiWorkJobj.getJSONObject("app_urls");
                ret.app_urls = AppUrls.getAppUrls(appUrlsJobj);
            }

            if (apiWorkJobj.containsKey("resolution")) {
                ret.resolution = apiWorkJobj.getString("resolution");
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return "ApiWork{" +
                "urls=" + urls +
                ", transcode_state=" + transcode_state +
                ", storage='" + storage + '\'' +
                ", size=" + size +
                ", rotate_y=" + rotate_y +
                ", rotate_x=" + rotate_x +
                ", firework_param='" + firework_param + '\'' +
                ", title_en='" + title_en + '\'' +
                ", source_device_serial='" + source_device_serial + '\'' +
                ", title='" + title + '\'' +
                ", id='" + id + '\'' +
                ", uid=" + uid +
                ", capture_time=" + capture_time +
                ", type='" + type + '\'' +
                ", source_device_type='" + source_device_type + '\'' +
                ", create_time=" + create_time +
                ", app_urls=" + app_urls +
                '}';
    }
}

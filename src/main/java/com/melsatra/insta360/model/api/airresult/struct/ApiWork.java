/*
 * Parses one media work record from a fastjson object holding strings, numbers and two nested
 * objects. The nested "urls" and "app_urls" values go to ApiUrls.getApiUrls and
 * AppUrls.getAppUrls, which return null for a null object, so each nested field is either a parsed
 * holder or null. Keys are checked one at a time with containsKey, so an absent key keeps the Java
 * default: null for strings and objects, 0 for numbers. Instances come only from getApiWork, since
 * the constructor is private.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWork {
    
    private ApiWork(){
        
    }
    
    /**
     * Nested address set; null when the "urls" key is absent or its value is null.
     */
    public ApiUrls urls;

    /**
     * transcode state
     */
    public int transcode_state;

    /**
     * cloud disk url
     */

    public String storage;

    /**
     * file size
     */

    public long size;

    /**
     * y axis rotation degree
     */
    public int rotate_y;

    /**
     * x axis rotation degree
     */
    public int rotate_x;

    /**
     * default global effect params
     */
    public String firework_param;

    /**
     * english title
     */
    public String title_en;


    /**
     * 拍摄设备序列号
     */
    public String source_device_serial;

    /**
     * 标题
     */
    public String title;

    /**
     * id, unique
     */
    public String id;

    /**
     * user id
     */
    public int uid;


    /**
     * 拍摄时间
     */
    public long capture_time;

    /**
     * type, video or image
     */
    public String type;


    /**
     * 拍摄设备名
     */
    public String source_device_type;

    /**
     * 创建时间
     */
    public long create_time;

    /**
     * 转码后资源地址
     */
    public AppUrls app_urls;

    /**
     * 分辨率
     */
    public String resolution;


    /**
     * Returns null for a null input. Example:
     * {"id":"w1","size":5000000000,"urls":{"origin_image":"a"}} gives id "w1", size 5000000000,
     * urls with origin_image "a", and uid, rotate_x and rotate_y all 0.
     */
    public static ApiWork getApiWork(JSONObject apiWorkJobj) {
        ApiWork work = null;

        if (apiWorkJobj != null) {
            work = new ApiWork();

            if (apiWorkJobj.containsKey("urls")) {
                // A null nested value comes back from getJSONObject as null, and getApiUrls then
                // returns null for the urls field.
                JSONObject urlsJobj = apiWorkJobj.getJSONObject("urls");
                work.urls = ApiUrls.getApiUrls(urlsJobj);
            }
            if (apiWorkJobj.containsKey("transcode_state")) {
                // getInteger returns a boxed Integer that is unboxed into the int field, so a key
                // that is present must carry a number, not null.
                work.transcode_state = apiWorkJobj.getInteger("transcode_state");
            }

            if (apiWorkJobj.containsKey("storage")) {
                work.storage = apiWorkJobj.getString("storage");
            }

            if (apiWorkJobj.containsKey("size")) {
                // Read as a long so sizes beyond the int range parse as expected.
                work.size = apiWorkJobj.getLong("size");
            }

            if (apiWorkJobj.containsKey("rotate_y")) {
                work.rotate_y = apiWorkJobj.getInteger("rotate_y");
            }
            
            if (apiWorkJobj.containsKey("rotate_x")) {
                work.rotate_x = apiWorkJobj.getInteger("rotate_x");
            }

            if (apiWorkJobj.containsKey("firework_param")) {
                work.firework_param = apiWorkJobj.getString("firework_param");
            }
            
            if (apiWorkJobj.containsKey("title_en")) {
                work.title_en = apiWorkJobj.getString("title_en");
            }

            if (apiWorkJobj.containsKey("source_device_serial")) {
                work.source_device_serial = apiWorkJobj.getString("source_device_serial");
            }

            if (apiWorkJobj.containsKey("title")) {
                work.title = apiWorkJobj.getString("title");
            }
            
            if (apiWorkJobj.containsKey("id")) {
                work.id = apiWorkJobj.getString("id");
            }

            if (apiWorkJobj.containsKey("uid")) {
                // uid is read with getInteger into an int, so it can hold only values within the
                // int range.
                work.uid = apiWorkJobj.getInteger("uid");
            }

            if (apiWorkJobj.containsKey("type")) {
                work.type = apiWorkJobj.getString("type");
            }

            if (apiWorkJobj.containsKey("source_device_type")) {
                work.source_device_type = apiWorkJobj.getString("source_device_type");
            }
            if (apiWorkJobj.containsKey("create_time")) {
                // Like size, create_time is read as a long, so values beyond the int range still
                // fit.
                work.create_time = apiWorkJobj.getLong("create_time");
            }

            if (apiWorkJobj.containsKey("app_urls")) {
                JSONObject jsonObject = apiWorkJobj.getJSONObject("app_urls");
                // app_urls is a separate nested object, parsed by AppUrls into its preview and
                // source addresses, or null when the value is null.
                work.app_urls = AppUrls.getAppUrls(jsonObject);
            }

            if (apiWorkJobj.containsKey("resolution")) {
                work.resolution = apiWorkJobj.getString("resolution");
            }
            
        }
        return work;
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

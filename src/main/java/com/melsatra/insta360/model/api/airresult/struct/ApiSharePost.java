/*
 * Describes a post to publish and serializes it into a fastjson object through toJson, nesting
 * each share item through ApiShareWork.toJson, the GPS through GpsInfo.toJson and the cover view
 * through ApiCoverData.toJson. Scalar fields go out under their own names, except isPublic, which
 * is written as "public". The nested share_gps, items and cover_data are left out when null
 * instead of being written as null. The class has no parser, so data only flows outward from it.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.manager.model.GpsInfo;

import java.util.List;

public class ApiSharePost {
    public String share_source;
    public boolean isPublic;
    public String title;
    public String cover;
    public String cover_shape;
    public String platform;
    public int bgm;
    public int activity;
    /**
     * Serialized through GpsInfo.toJson, and only when non-null.
     */
    public GpsInfo share_gps;
    public List<ApiShareWork> items;
    public int cover_flag;
    public ApiCoverData cover_data;

    public static JSONObject toJson(ApiSharePost apiSharePost) {
        JSONObject jsonObject = null;
        if (apiSharePost != null) {
            jsonObject = new JSONObject();
            jsonObject.put("share_source", apiSharePost.share_source);
            jsonObject.put("public", apiSharePost.isPublic);
            jsonObject.put("title", apiSharePost.title);
            jsonObject.put("cover", apiSharePost.cover);
            jsonObject.put("cover_shape", apiSharePost.cover_shape);
            jsonObject.put("platform", apiSharePost.platform);
            jsonObject.put("cover_flag", apiSharePost.cover_flag);
            // Example: bgm 3 is written as "bgm": 3, while bgm -1 leaves no "bgm" key.
            if (apiSharePost.bgm != -1) {
                jsonObject.put("bgm", apiSharePost.bgm);
            }
            if (apiSharePost.activity != -1) {
                jsonObject.put("activity", apiSharePost.activity);
            }
            if (apiSharePost.share_gps != null) {
                jsonObject.put("share_gps", GpsInfo.toJson(apiSharePost.share_gps));
            }
            jsonObject.put("activity", apiSharePost.activity);
            // Items keep list order; each element becomes the object built by ApiShareWork.toJson,
            // and a null element adds a null entry because toJson returns null for it.
            if (apiSharePost.items != null) {
                JSONArray jsonArray = new JSONArray();
                for (ApiShareWork shareWork : apiSharePost.items) {
                    jsonArray.add(ApiShareWork.toJson(shareWork));
                }
                jsonObject.put("items", jsonArray);
            }
            if (apiSharePost.cover_data != null) {
                jsonObject.put("cover_data", ApiCoverData.toJson(apiSharePost.cover_data));
            }
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ApiSharePost{" +
                "share_source='" + share_source + '\'' +
                ", isPublic=" + isPublic +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", platform='" + platform + '\'' +
                ", bgm=" + bgm +
                ", activity=" + activity +
                ", share_gps=" + share_gps +
                ", items=" + items +
                ", cover_flag=" + cover_flag +
                ", cover_data=" + cover_data +
                '}';
    }
}

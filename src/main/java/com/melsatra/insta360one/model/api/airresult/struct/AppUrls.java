/*
 * Holds the video_preview and source strings read from a nested app_urls JSON object, and offers a
 * factory that returns null for null input.
 */
package com.melsatra.insta360one.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class AppUrls {
    public String video_preview;
    public String source;

    private AppUrls() {
    }

    /**
     * Each key is copied only when present, so an empty object gives an instance with both fields
     * null.
     */
    public static AppUrls getAppUrls(JSONObject jsonObject) {
        AppUrls ret = null;

        if (jsonObject != null) {
            ret = new AppUrls();

            if (jsonObject.containsKey("video_preview")) {
                ret.video_preview = jsonObject.getString("video_preview");
            }

            if (jsonObject.containsKey("source")) {
                ret.source = jsonObject.getString("source");
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return "AppUrls{" +
                "video_preview='" + video_preview + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}

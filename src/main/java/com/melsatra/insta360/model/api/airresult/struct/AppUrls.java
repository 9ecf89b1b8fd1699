/*
 * Holds a work's preview-video address and its transcoded source address. getAppUrls reads them
 * from the "app_urls" object that ApiWork passes in, and an absent key leaves its field null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class AppUrls {
    private AppUrls(){
        
    }

    /**
     * 预览视频url 用于预览
     */
    public String video_preview;

    /**
     * 转码视频
     */
    public String source;

    /**
     * A null argument yields null, so ApiWork.app_urls stays null when the nested object is null.
     */
    public static AppUrls getAppUrls(JSONObject appUrlsJobj) {
        AppUrls appUrls = null;
        if (appUrlsJobj != null) {
            appUrls = new AppUrls();
            if (appUrlsJobj.containsKey("video_preview")) {
                appUrls.video_preview = appUrlsJobj.getString("video_preview");
            }

            if (appUrlsJobj.containsKey("source")) {
                appUrls.source = appUrlsJobj.getString("source");
            }
        }
        return appUrls;
    }

    @Override
    public String toString() {
        return "AppUrls{" +
                "video_preview='" + video_preview + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}

/*
 * Reads six optional link strings from the response data, each through getField, and lists them in
 * toString.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class GetInsta360LiveInfoResultData extends BaseApiResultData {

    public String push;
    public String desktop;
    public String mobile;
    public String watch;
    public String rtmp;
    public String hls;

    public GetInsta360LiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.push = getField(data, "push");
        this.desktop = getField(data, "desktop");
        this.mobile = getField(data, "mobile");
        this.watch = getField(data, "watch");
        this.rtmp = getField(data, "rtmp");
        this.hls = getField(data, "hls");
    }

    /**
     * Returns the string value when the key is present and null otherwise. For example, data
     * without hls leaves hls null.
     */
    private String getField(JSONObject json, String key) {
        return json.containsKey(key) ? json.getString(key) : null;
    }

    @Override
    public String toString() {
        return "GetInsta360LiveInfoResultData{" +
                "push='" + push + '\'' +
                ", desktop='" + desktop + '\'' +
                ", mobile='" + mobile + '\'' +
                ", watch='" + watch + '\'' +
                ", rtmp='" + rtmp + '\'' +
                ", hls='" + hls + '\'' +
                '}';
    }

}

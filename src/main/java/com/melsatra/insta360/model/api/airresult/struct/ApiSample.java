/*
 * Parses a sample record from a JSON object into nine public fields, reading each key only when it
 * is present; getApiSample returns null for null input. The creation time is kept twice, as the
 * string from "create_time" and as the number from "create_timestamp", and each is filled on its
 * own.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiSample {
    public String app;
    /**
     * Kept as the raw string of the "create_time" key; nothing here parses it into a timestamp or
     * checks it against create_timestamp.
     */
    public String create_time;
    public long create_timestamp;
    public String thumb;
    public String origin;
    public String type;
    public int duration;
    /**
     * An int read with getInteger, whereas ApiPost keeps its id as a String.
     */
    public int id;
    /**
     * Stays 0 when "size" is absent, as do duration and create_timestamp for their keys.
     */
    public long size;

    public static ApiSample getApiSample(JSONObject sampleJobj) {
        if (sampleJobj != null) {
            ApiSample apiSample = new ApiSample();
            if (sampleJobj.containsKey("app")) {
                apiSample.app = sampleJobj.getString("app");
            }
            if (sampleJobj.containsKey("create_time")) {
                apiSample.create_time = sampleJobj.getString("create_time");
            }
            if (sampleJobj.containsKey("create_timestamp")) {
                apiSample.create_timestamp = sampleJobj.getLong("create_timestamp");
            }
            if (sampleJobj.containsKey("thumb")) {
                apiSample.thumb = sampleJobj.getString("thumb");
            }
            if (sampleJobj.containsKey("origin")) {
                apiSample.origin = sampleJobj.getString("origin");
            }
            if (sampleJobj.containsKey("type")) {
                apiSample.type = sampleJobj.getString("type");
            }
            if (sampleJobj.containsKey("duration")) {
                apiSample.duration = sampleJobj.getInteger("duration");
            }
            if (sampleJobj.containsKey("id")) {
                apiSample.id = sampleJobj.getInteger("id");
            }
            if (sampleJobj.containsKey("size")) {
                apiSample.size = sampleJobj.getLong("size");
            }
            return apiSample;
        }
        return null;
    }
}

/*
 * Unpacks the nested "sample" object of a reply into flat public fields, one per key.
 * getSampleData still gives callers that same object, so they can reach it whole.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class UpdateSampleResultData extends BaseApiResultData {

    public int id;
    public String app;
    public int duration;
    public long size;
    public long create_timestamp;
    public String origin;
    public String thumb;
    /**
     * 校验码
     */
    public String md5;

    public UpdateSampleResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Every field comes from the nested sample object, not from the top level; if "sample" is
        // absent, getJSONObject returns null and the next line throws.
        JSONObject sample = data.getJSONObject("sample");
        // id, duration, size and create_timestamp are unboxed into primitives, so each must be
        // present or a NullPointerException is thrown; the string fields simply become null.
        id = sample.getInteger("id");
        app = sample.getString("app");
        duration = sample.getInteger("duration");
        size = sample.getLong("size");
        create_timestamp = sample.getLong("create_timestamp");
        origin = sample.getString("origin");
        thumb = sample.getString("thumb");
        md5 = sample.getString("md5");
    }

    /**
     * Looks the sample up again in the inherited data object, so callers can still reach keys that
     * parseData does not copy out.
     */
    public JSONObject getSampleData() {
        return data.getJSONObject("sample");
    }
}

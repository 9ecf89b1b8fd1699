/*
 * Holds the storage upload settings from a reply: bucket, region, base URL, key and the access
 * credential strings. Each one is read as a string from the top level of the data, and toString
 * lists them all.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class UploadStorageResultData extends BaseApiResultData {

    public String bucket;
    public String securityToken;
    public String baseUrl;
    public String secretKey;
    public String appKey;
    public String region;
    public String key;

    public UploadStorageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each getString yields null for a missing key, so absent fields never make parsing throw;
        // callers must null-check the values they need.
        bucket = data.getString("bucket");
        securityToken = data.getString("securityToken");
        baseUrl = data.getString("baseUrl");
        secretKey = data.getString("secretKey");
        appKey = data.getString("appKey");
        region = data.getString("region");
        key = data.getString("key");
    }

    @Override
    public String toString() {
        return "UploadStorageResultData{" +
                "bucket='" + bucket + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", appKey='" + appKey + '\'' +
                ", region='" + region + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}

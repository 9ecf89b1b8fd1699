/*
 * Reads the settings for an avatar upload from the nested "info" object. These are the bucket,
 * endpoint, region, access key id, access key secret, security token, object key and url. Each
 * string is set only when its key is present and otherwise stays null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 获取上传中配置需要的数据
 */
public class GetAvatarUploadInfoResultData extends BaseApiResultData {

    public String bucket;
    public String accessKeyId;
    public String securityToken;
    public String endpoint;
    public String accessKeySecret;
    public String region;
    public String key;
    public String url;

    public GetAvatarUploadInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("info")) {
            // The "info" value must be an object. When "info" is missing, every field stays null,
            // so callers must check before building an upload request.
            JSONObject infoJobj = data.getJSONObject("info");
            if (infoJobj.containsKey("bucket")) {
                bucket = infoJobj.getString("bucket");
            }
            if (infoJobj.containsKey("accessKeyId")) {
                accessKeyId = infoJobj.getString("accessKeyId");
            }
            if (infoJobj.containsKey("securityToken")) {
                securityToken = infoJobj.getString("securityToken");
            }
            if (infoJobj.containsKey("endpoint")) {
                endpoint = infoJobj.getString("endpoint");
            }
            if (infoJobj.containsKey("accessKeySecret")) {
                accessKeySecret = infoJobj.getString("accessKeySecret");
            }
            if (infoJobj.containsKey("region")) {
                region = infoJobj.getString("region");
            }
            if (infoJobj.containsKey("key")) {
                key = infoJobj.getString("key");
            }
            if (infoJobj.containsKey("url")) {
                url = infoJobj.getString("url");
            }
        }
    }

    @Override
    public String toString() {
        // toString lists the eight fields in declaration order and quotes each string value.
        return "GetAvatarUploadInfoResultData{" +
                "bucket='" + bucket + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", region='" + region + '\'' +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

/*
 * Public fields filled by name: a key pair and token, plus the bucket, region and storage name,
 * granted together for one upload.
 */
package com.melsatra.insta360.model.api.upload;

/**
 * Object-storage access the server grants for one upload (fastjson bean).
 */
public class UploadStorage {

    public String appKey;
    public String secretKey;
    public String securityToken;
    public String bucket;
    public String region;
    public String storageName;
}

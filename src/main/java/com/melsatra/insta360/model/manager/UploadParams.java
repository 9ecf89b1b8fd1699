/*
 * Public, unvalidated fields describing one upload task (file, destination, credentials, region
 * and positions), with no logic of its own.
 */
package com.melsatra.insta360.model.manager;

public class UploadParams {

    public String mFilePath;
    public String mUploadUrl;
    public String mBucket;
    public String mAppKey;
    public String mSecretKey;
    public String mSecurityToken;
    public String mRegion;

    public long mNextPosition;

    /**
     * The estimated upload size for this task
     */
    public long mEstimatedSize;

}

/*
 * Uploads one local file to an Alibaba Cloud OSS bucket asynchronously and can probe the service
 * for reachability. Region and credentials are fixed at construction, and each uploadFile or
 * checkOss call builds its own client through AirUploadManager. Set the progress, completion and
 * check listeners before starting, because a request only uses the callbacks present when it is
 * built. The instance itself is the fallback progress callback and logs progress when no other
 * callback was supplied.
 */
package com.melsatra.insta360.model.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.manager.AirUploadManager;

import java.io.File;

public class OssSimpleUpload implements OSSProgressCallback<PutObjectRequest> {

    public static final Logger logger = Logger.getLogger(OssSimpleUpload.class);
    private OSSProgressCallback<PutObjectRequest> progressCallback;
    private OSSCompletedCallback<PutObjectRequest, PutObjectResult> successCallback;
    /**
     * Assigned only by uploadFile and read by cancel, so it stays null until the first upload
     * starts.
     */
    private OSSAsyncTask<PutObjectResult> task;
    private String region;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * Null makes uploadFile use plain access-key credentials; a non-null value makes it use STS
     * token credentials.
     */
    private String securityToken;
    private Context context;
    private CheckOssListener mCheckOssListener;

    /**
     * 使用STS
     */
    public OssSimpleUpload(Context context, String region, String accessKeyId, String accessKeySecret, String securityToken) {
        this.context = context;
        this.region = region;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    /**
     * 不使用STS
     */
    public OssSimpleUpload(Context context, String region, String accessKeyId, String accessKeySecret) {
        this(context, region, accessKeyId, accessKeySecret, null);
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> callback) {
        this.progressCallback = callback;
    }

    public void setCheckOssListener(CheckOssListener listener){
        this.mCheckOssListener = listener;
    }

    public void setSuccessCallback(OSSCompletedCallback<PutObjectRequest, PutObjectResult> successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Cancels only a task that is neither cancelled nor completed. Call it only after uploadFile,
     * because task is assigned there.
     */
    public void cancel() {
        if (!task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }

    /**
     * Returns at once; the outcome goes to whatever successCallback held at the time of the call.
     */
    public void uploadFile(String bucket, String object, File uploadFile) {
        OSSCredentialProvider credentialProvider = null;
        if (securityToken == null) {

            credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        } else {
            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        }
        OSSClient oss = AirUploadManager.newOSSClient(region, credentialProvider);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, object, uploadFile.getAbsolutePath());
        // 异步上传时可以设置进度回调
        if (progressCallback != null) {
            // A caller-supplied progress callback replaces the built-in logging rather than adding
            // to it.
            put.setProgressCallback(progressCallback);
        } else {
            put.setProgressCallback(this);
        }

        // Each call overwrites task, so a later cancel affects only the newest upload.
        task = oss.asyncPutObject(put, successCallback);
    }

    /**
     * Always uses plain access-key credentials and ignores securityToken, then sends a head
     * request for a fixed bucket and object. Only the failure path reports to the listener, and
     * the success path does nothing.
     */
    public void checkOss() {
        OSSCredentialProvider credentialProvider = null;
        credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        OSSClient oss = AirUploadManager.newOSSClient(region, credentialProvider);
        HeadObjectRequest headerObjectRequest = new HeadObjectRequest("asdas", "ASda");
        oss.asyncHeadObject(headerObjectRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {

            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failure with no client exception means the request reached the service, and
                // that counts as success. A client failure with no service exception counts as
                // failure. When both exceptions are present, nothing is reported.
                // mCheckOssListener must be set before checkOss is called.
                if(clientException == null){
                    mCheckOssListener.onCheckOssSuccess();
                }else if(serviceException == null){
                    mCheckOssListener.onCheckOssFail();
                }
            }
        });
    }

    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
        if (currentSize < totalSize) {
            logger.d("上传: " + currentSize + " / " + totalSize);
        } else {
            logger.d("上传完成");
        }
    }
}

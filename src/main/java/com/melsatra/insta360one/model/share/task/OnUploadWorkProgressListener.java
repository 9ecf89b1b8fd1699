/*
 * Callbacks through which an upload task reports, for one UploadItem, its thumbnail file,
 * percentage progress, failure text, success or cancellation.
 */
package com.melsatra.insta360one.model.share.task;

import com.melsatra.insta360one.model.api.upload.UploadItem;

import java.io.File;

public interface OnUploadWorkProgressListener {
    void onExportThumb(UploadItem uploadItem, File thumb);

    void onUploadWorkProgress(UploadItem uploadItem, int progress);
    void onUploadWorkFailed(UploadItem uploadItem, String error);

    void onUploadWorkSuccess(UploadItem uploadItem);
    void onUploadWorkCancel(UploadItem uploadItem);
}

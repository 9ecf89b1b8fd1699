package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadStorage;

/**
 * Pairs an UploadStorage and an UploadItem with the code passed to BaseShareEvent; both are null
 * until their setters run.
 */
public class AirShareCheckAliyunResultEvent extends BaseShareEvent {

    public AirShareCheckAliyunResultEvent(int code) {
        super(code);
    }

    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the setters.
     */
    UploadStorage mUploadStorage;
    UploadItem mUploadItem;

    public void setUploadStorage(UploadStorage uploadStorage) {
        mUploadStorage = uploadStorage;
    }

    public void setUploadItem(UploadItem uploadItem) {
        mUploadItem = uploadItem;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }
}

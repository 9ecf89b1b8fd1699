/*
 * Upload result event carrying an upload storage and an upload item, each null until its setter
 * runs. It inherits the error value from BaseUploadEvent, which starts at ERROR.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.api.upload.UploadStorage;

public class AirUploadCheckAliyunResultEvent extends BaseUploadEvent {

    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    UploadStorage mUploadStorage;
    UploadItem mUploadItem;

    public AirUploadCheckAliyunResultEvent(int code) {
        super(code);
    }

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

/*
 * Upload-key result event holding storage, item and cover objects, each null until its setter is
 * called. As a BaseUploadEvent it also reports an error value that stays at the framework ERROR
 * code unless setError changes it.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.api.upload.UploadStorage;

public class AirUploadRequestUploadKeyResultEvent extends BaseUploadEvent {

    private UploadStorage mUploadStorage;
    private UploadItem mUploadItem;
    /**
     * Unlike the storage and item fields, the cover has its getter declared before its setter; the
     * order has no effect on behaviour.
     */
    private ApiCover mApiCover;

    public AirUploadRequestUploadKeyResultEvent(int code) {
        super(code);
    }

    public void setUploadStorage(UploadStorage uploadStorage) {
        mUploadStorage = uploadStorage;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public void setUploadItem(UploadItem uploadItem) {
        mUploadItem = uploadItem;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        mApiCover = apiCover;
    }
}

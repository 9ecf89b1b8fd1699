/*
 * Bundles the upload storage, upload item and cover obtained when an upload key is requested for
 * sharing. It also carries BaseShareEvent's id and its share error, which starts at -9999. Each of
 * the three fields is null until its setter runs. Each getter hands back the very reference that
 * was set, not a copy.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadStorage;

public class AirShareRequestUploadKeyResultEvent extends BaseShareEvent {
    public AirShareRequestUploadKeyResultEvent(int id) {
        super(id);
    }

    public void setUploadStorage(UploadStorage storage) {
        this.mUploadStorage = storage;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public void setUploadItem(UploadItem item) {
        this.mUploadItem = item;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        this.mApiCover = apiCover;
    }

    private UploadStorage mUploadStorage;
    private UploadItem mUploadItem;
    private ApiCover mApiCover;
}

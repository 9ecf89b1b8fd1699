/*
 * Carries the UploadStorageResultData obtained when a key for log upload is requested. The field
 * is null until set, and the getter returns that same reference.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.api.apiresult.UploadStorageResultData;

public class AirUploadLogGetKeyResultEvent extends BaseEvent {
    public AirUploadLogGetKeyResultEvent(int id) {
        super(id);
    }

    public void setUploadStorageResultData(UploadStorageResultData data) {
        this.mUploadStorageResultData = data;
    }

    public UploadStorageResultData getUploadStorageResultData() {
        return this.mUploadStorageResultData;
    }

    private UploadStorageResultData mUploadStorageResultData;
}

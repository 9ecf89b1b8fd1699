/*
 * Carries an int progress value, an item index and an ExportParams array on top of a BaseEvent
 * code, unlike the two other export events that extend BaseShareEvent. Each field is set after
 * construction, unset ones read 0 or null, and the array is stored as given.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.ExportParams;

public class AirExportProgressEvent extends BaseEvent {

    private int mProgress;
    private int mItemIndex;
    private ExportParams[] mExportParams;

    public AirExportProgressEvent(int eventCode) {
        super(eventCode);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setItemIndex(int itemIndex) {
        mItemIndex = itemIndex;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public void setExportParams(ExportParams[] exportParams) {
        mExportParams = exportParams;
    }

    public ExportParams[] getExportParams() {
        return mExportParams;
    }

}

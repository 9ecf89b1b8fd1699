/*
 * Carries a long file size, an item index and an ExportParams array on top of a BaseShareEvent
 * code. Each field is set by its own setter after construction and reads back 0 or null if never
 * set, and the array is kept by reference, not copied.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.ExportParams;

public class AirExportFileSizeChangedEvent extends BaseShareEvent {

    private int mItemIndex;
    private ExportParams[] mExportParams;
    private long mFileSize;

    public AirExportFileSizeChangedEvent(int eventCode) {
        super(eventCode);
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

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

}

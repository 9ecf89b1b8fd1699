/*
 * Carries an item index, an ExportParams array and a long file size on top of a BaseShareEvent
 * code, the same fields as the file-size event. Each is filled by its setter after construction,
 * unset ones read back 0 or null, and the array is kept by reference.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.ExportParams;

public class AirExportResultEvent extends BaseShareEvent {

    private int mItemIndex;
    private ExportParams[] mExportParams;
    private long mFileSize;

    public AirExportResultEvent(int eventCode) {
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

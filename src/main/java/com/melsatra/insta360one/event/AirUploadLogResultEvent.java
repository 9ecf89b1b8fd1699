/*
 * Reports log upload state as an array of log files plus a current index. The setter keeps the
 * array reference as given, and the index defaults to 0. Nothing here checks the index against the
 * array's length.
 */
package com.melsatra.insta360one.event;

import java.io.File;

public class AirUploadLogResultEvent extends BaseEvent {
    public AirUploadLogResultEvent(int id) {
        super(id);
    }

    public void setFiles(File[] files) {
        this.mFiles = files;
    }

    public File[] getFiles() {
        return this.mFiles;
    }

    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    private File[] mFiles;
    private int mCurrentIndex;
}

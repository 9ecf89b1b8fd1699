/*
 * Pairs a File with an int media type and the code passed to BaseEvent; the file is null and the
 * type is 0 until set.
 */
package com.melsatra.insta360one.event;

import java.io.File;

public class AirGlideGetCacheFileEvent extends BaseEvent {

    private File mFile;
    private int mMediaType;

    public AirGlideGetCacheFileEvent(int code) {
        super(code);
    }

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }
}

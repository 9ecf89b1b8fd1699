/*
 * Pairs a target File with a String url and the code passed to BaseEvent; each stays null until
 * its setter runs.
 */
package com.melsatra.insta360one.event;

import java.io.File;

public class AirGlidePreDownloadFileEvent extends BaseEvent {

    private File mFile;
    private String mUrl;

    public AirGlidePreDownloadFileEvent(int code) {
        super(code);
    }

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}

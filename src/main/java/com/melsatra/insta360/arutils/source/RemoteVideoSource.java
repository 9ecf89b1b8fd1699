/*
 * A VideoSource that also carries a thumbnail url given at construction.
 */
package com.melsatra.insta360.arutils.source;

public class RemoteVideoSource extends VideoSource {
    private String thumbUrl;

    public RemoteVideoSource(String url, String thumbUrl) {
        super(url);
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}

/*
 * Carries a panorama URL string, which is null until setWeiboPanoramaUrl runs, plus BaseEvent's id
 * and error code.
 */
package com.melsatra.insta360one.event;

public class AirWeiboGetPanoramaUrlEvent extends BaseEvent {
    public AirWeiboGetPanoramaUrlEvent(int type) {
        super(type);
    }

    public void setWeiboPanoramaUrl(String url) {
        this.mWeiboPanoramaUrl = url;
    }

    public String getWeiboPanoramaUrl() {
        return this.mWeiboPanoramaUrl;
    }

    private String mWeiboPanoramaUrl;
}

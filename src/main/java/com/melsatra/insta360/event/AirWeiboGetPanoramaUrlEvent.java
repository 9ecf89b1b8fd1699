/*
 * Event carrying one panorama URL string, set after construction through the setter and null until
 * then.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirWeiboGetPanoramaUrlEvent extends BaseEvent {

    private String mWeiboPanoramaUrl;

    public AirWeiboGetPanoramaUrlEvent(int code) {
        super(code);
    }

    public void setWeiboPanoramaUrl(String weiboPanoramaUrl) {
        this.mWeiboPanoramaUrl = weiboPanoramaUrl;
    }

    public String getWeiboPanoramaUrl() {
        return mWeiboPanoramaUrl;
    }
}
